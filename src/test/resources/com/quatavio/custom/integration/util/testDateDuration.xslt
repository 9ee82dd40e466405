<?xml version="1.0" encoding="UTF-8"?>
<!-- dates/date (ms) as a date-time, dates/duration (ms) through XMLUtil.getDurationAsHours -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:x="xalan://com.quatavio.custom.integration.util.XMLUtil" exclude-result-prefixes="x">
	<xsl:template match="/dates">
		<xsl:text>&#10;</xsl:text>
		<date><xsl:value-of select="x:getDateAsFormattedString(number(date), &quot;yyyy-MM-dd'T'HH:mm:ssZ&quot;)"/></date>
		<duration>
			<xsl:choose>
				<xsl:when test="duration &gt; 0"><xsl:value-of select="number(x:getDurationAsHours(number(duration)))"/></xsl:when>
				<xsl:otherwise><xsl:value-of select="x:getDurationAsHours(0)"/></xsl:otherwise>
			</xsl:choose>
		</duration>
	</xsl:template>
</xsl:stylesheet>

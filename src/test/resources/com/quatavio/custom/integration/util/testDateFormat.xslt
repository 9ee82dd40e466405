<?xml version="1.0" encoding="UTF-8"?>
<!-- the year of dates/date (MM/dd/yyyy) and of dates/dateAsLong (ms) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:x="xalan://com.quatavio.custom.integration.util.XMLUtil" exclude-result-prefixes="x">
	<xsl:template match="/dates">
		<xsl:text>&#10;</xsl:text>
		<date><xsl:value-of select="x:getStringDateAsFormattedString('MM/dd/yyyy', string(date), 'yyyy')"/></date>
		<dateAsLong><xsl:value-of select="x:getDateAsFormattedString(number(dateAsLong), 'yyyy')"/></dateAsLong>
	</xsl:template>
</xsl:stylesheet>

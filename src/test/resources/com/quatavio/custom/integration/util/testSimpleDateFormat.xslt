<?xml version="1.0" encoding="UTF-8"?>
<!-- the year of dates/date and dates/dateAsLong, either one a MM/dd/yyyy date or ms -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:x="xalan://com.quatavio.custom.integration.util.XMLUtil" exclude-result-prefixes="x">
	<xsl:template match="/dates">
		<xsl:text>&#10;</xsl:text>
		<date><xsl:value-of select="x:getUnknownDateAsFormattedString('MM/dd/yyyy', string(date), 'yyyy')"/></date>
		<dateAsLong><xsl:value-of select="x:getUnknownDateAsFormattedString('MM/dd/yyyy', string(dateAsLong), 'yyyy')"/></dateAsLong>
	</xsl:template>
</xsl:stylesheet>

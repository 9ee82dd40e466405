<?xml version="1.0" encoding="UTF-8"?>
<!-- dates/duration (ms) through XMLUtil.getDurationAsHours, after a carriage return -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:x="xalan://com.quatavio.custom.integration.util.XMLUtil" exclude-result-prefixes="x">
	<xsl:template match="/dates">
		<xsl:text disable-output-escaping="yes">&#13;</xsl:text>
		<duration><xsl:value-of select="number(x:getDurationAsHours(number(duration)))"/></duration>
	</xsl:template>
</xsl:stylesheet>

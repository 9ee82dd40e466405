<?xml version="1.0" encoding="UTF-8"?>
<!-- A work task (columns of a query row) as a Maximo work order. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:x="xalan://com.quatavio.custom.integration.util.XMLUtil" exclude-result-prefixes="x">
	<xsl:output method="xml" indent="yes"/>
	<xsl:template match="/columns">
		<CreateMXWO xmlns="http://www.ibm.com/maximo">
			<MXWOSet>
				<WORKORDER>
					<WONUM><xsl:value-of select="column[field='triIdTX']/value"/></WONUM>
					<DESCRIPTION><xsl:value-of select="column[field='triNameTX']/value"/></DESCRIPTION>
					<LOCATION><xsl:value-of select="column[field='triLocationTX']/value"/></LOCATION>
					<SCHEDSTART><xsl:value-of select="x:getDateAsFormattedString(number(column[field='triPlannedStartDT']/value), &quot;yyyy-MM-dd'T'HH:mm:ss&quot;)"/></SCHEDSTART>
				</WORKORDER>
			</MXWOSet>
		</CreateMXWO>
	</xsl:template>
</xsl:stylesheet>

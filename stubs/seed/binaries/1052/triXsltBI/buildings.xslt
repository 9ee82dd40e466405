<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the rows of the query "triBuilding - Integration - Buildings" into a list of buildings. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes"/>
	<xsl:template match="/query">
		<buildings>
			<xsl:for-each select="results/result">
				<building id="{@recordId}">
					<name><xsl:value-of select="columns/column[label='BUILDING_NAME']/value"/></name>
					<city><xsl:value-of select="columns/column[label='CITY']/value"/></city>
				</building>
			</xsl:for-each>
		</buildings>
	</xsl:template>
</xsl:stylesheet>

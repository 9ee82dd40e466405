<?xml version="1.0" encoding="UTF-8"?>
<!-- Groups rows by building (Muenchian grouping). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:key name="byBuilding" match="row" use="building"/>
	<xsl:template match="/rows">
		<buildings>
			<xsl:for-each select="row[generate-id() = generate-id(key('byBuilding', building)[1])]">
				<building name="{building}">
					<xsl:for-each select="key('byBuilding', building)"><floor><xsl:value-of select="floor"/></floor></xsl:for-each>
				</building>
			</xsl:for-each>
		</buildings>
	</xsl:template>
</xsl:stylesheet>

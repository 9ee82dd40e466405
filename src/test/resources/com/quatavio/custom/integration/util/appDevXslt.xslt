<?xml version="1.0" encoding="UTF-8"?>
<!-- Lists the developers of each application (Muenchian grouping). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:key name="byApp" match="columns" use="Application"/>
	<xsl:template match="/results">
		<applications>
			<xsl:for-each select="columns[generate-id() = generate-id(key('byApp', Application)[1])]">
				<application name="{Application}">
					<xsl:for-each select="key('byApp', Application)"><developer><xsl:value-of select="Developer"/></developer></xsl:for-each>
				</application>
			</xsl:for-each>
		</applications>
	</xsl:template>
</xsl:stylesheet>

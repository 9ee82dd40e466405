<?xml version="1.0" encoding="UTF-8"?>
<!-- People of a query extract (one columns element per row, labels as elements). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/results">
		<people>
			<xsl:for-each select="columns">
				<person id="{Record_ID}">
					<name><xsl:value-of select="normalize-space(concat(First_Name, ' ', Last_Name))"/></name>
				</person>
			</xsl:for-each>
		</people>
	</xsl:template>
</xsl:stylesheet>

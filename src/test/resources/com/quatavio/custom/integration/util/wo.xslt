<?xml version="1.0" encoding="UTF-8"?>
<!-- Groups tasks by work order (Muenchian grouping). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:key name="byWo" match="task" use="wo"/>
	<xsl:template match="/workOrders">
		<workOrders>
			<xsl:for-each select="task[count(. | key('byWo', wo)[1]) = 1]">
				<workOrder id="{wo}">
					<xsl:for-each select="key('byWo', wo)"><task><xsl:value-of select="name"/></task></xsl:for-each>
				</workOrder>
			</xsl:for-each>
		</workOrders>
	</xsl:template>
</xsl:stylesheet>

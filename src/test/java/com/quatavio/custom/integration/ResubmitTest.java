/*
 * JUnit 3 tests for the round trip between integration records and the flat "key=value" resubmit
 * text that Resubmit reads and writes. In one direction, records built in memory are wrapped as
 * failures and formatted, then compared with fixed strings. In the other direction, a properties
 * resource or an HTML note is parsed back into an IntegrationRecord and serialized with SoapUtils
 * for comparison. Before any parse, the tests set Resubmit's io, whose data map names the smart
 * section, and its client, to the shared mock. Other tests check XML escaping in the SOAP output
 * and how SectionKey splits and holds its parts.
 */
package com.quatavio.custom.integration;

import com.quatavio.custom.integration.io.DataMap;
import com.quatavio.custom.integration.io.IntegrationObject;
import com.quatavio.custom.integration.io.ResultsHelper;
import com.quatavio.custom.integration.service.MetaRecord;
import com.quatavio.custom.integration.util.SoapUtils;
import com.quatavio.ws.dto.IntegrationField;
import com.quatavio.ws.dto.IntegrationRecord;
import com.quatavio.ws.dto.IntegrationRows;
import com.quatavio.ws.dto.IntegrationSection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import junit.framework.TestCase;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.dom4j.DocumentHelper;

public class ResubmitTest extends TestCase {
	
	/**
	 * Header lines come first, then ioRecordId and instanceId, then one line per default-section
	 * field, and last the smart-section row with value null. The smart key here has no trailing
	 * record id because the row built in testToResubmit never sets one.
	 */
	private static final String EXPECTED = "actionName=create\nguiId=3\nid=4\nkey=123\nmoduleId=1\n"+
											"name=theName\nobjectPath=\\root\\test\nobjectTypeId=2\n"+
											"objectTypeName=test\nparentId=99\nprojectId=5\nioRecordId=999\n"+
											"instanceId=1\nsection|theSectionName|fieldOne=valueOne\n"+
											"section|theSectionName|fieldTwo=valueTwo\n"+
											"smart_section|triPeopleReportsTo|APPEND=null\n";
	/**
	 * Same lines as EXPECTED, with "<br>" as the separator. The separator also follows the last
	 * line.
	 */
	private static final String EXPECTED_BR_STRING = 
											"actionName=create<br>guiId=3<br>id=4<br>key=123<br>moduleId=1<br>"+
											"name=theName<br>objectPath=\\root\\test<br>objectTypeId=2<br>"+
											"objectTypeName=test<br>parentId=99<br>projectId=5<br>ioRecordId=999<br>"+
											"instanceId=1<br>section|theSectionName|fieldOne=valueOne<br>"+
											"section|theSectionName|fieldTwo=valueTwo<br>"+
											"smart_section|triPeopleReportsTo|APPEND=null<br>";
	/**
	 * In this envelope the find section comes before the default section. Its row carries recordId
	 * 123 and rowIndex 0, both read from the properties resource.
	 */
	private static final String EXPECTED_IR_STRING =
											"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "+
											"xmlns:ws=\"http://ws.quatavio.com\" xmlns:dto=\"http://dto.ws.quatavio.com\"><soapenv:Header/>"+
											"<soapenv:Body><ws:saveRecord><ws:IntegrationRecords><dto:IntegrationRecord><dto:actionName>"+
											"create</dto:actionName><dto:guiId>3</dto:guiId><dto:id>4</dto:id><dto:key>123</dto:key><dto:"+
											"moduleId>1</dto:moduleId><dto:name>theName</dto:name><dto:objectPath>\\root\\test</dto:"+
											"objectPath><dto:objectTypeId>2</dto:objectTypeId><dto:objectTypeName>test</dto:objectT"+
											"ypeName><dto:parentId>99</dto:parentId><dto:projectId>5</dto:projectId><dto:sections><d"+
											"to:IntegrationSection><dto:fields></dto:fields><dto:name>triPeopleReportsTo</dto:name>"+
											"<dto:rows><dto:IntegrationRows><dto:action>APPEND</dto:action><dto:fields></dto:fields"+
											"><dto:recordId>123</dto:recordId><dto:rowIndex>0</dto:rowIndex></dto:IntegrationRows>"+
											"</dto:rows><dto:type>find</dto:type></dto:IntegrationSection><dto:IntegrationSection><dt"+
											"o:fields><dto:IntegrationField><dto:name>fieldOne</dto:name><dto:value>valueOne</dto:v"+
											"alue></dto:IntegrationField><dto:IntegrationField><dto:name>fieldTwo</dto:name><dto:va"+
											"lue>valueTwo</dto:value></dto:IntegrationField></dto:fields><dto:name>theSectionName</"+
											"dto:name><dto:rows></dto:rows><dto:type>default</dto:type></dto:IntegrationSection></"+
											"dto:sections></dto:IntegrationRecord></ws:IntegrationRecords></ws:saveRecord>"+
											"</soapenv:Body></soapenv:Envelope>";
	/**
	 * Shared mock, assigned to Resubmit.client in every test that parses resubmit text.
	 */
	QuatavioWSMock client = new QuatavioWSMock();
	

	
	public void testToResubmit() {		
		// Compared with the expected strings, the arguments land as moduleId=1, objectTypeId=2,
		// objectTypeName=test, guiId=3, id=4, projectId=5, actionName=create.
		IntegrationRecord ir = new IntegrationRecord(1, 2l, "test", 3l, 4l, 5l, "create");
		ir.setKey("123");
		ir.setObjectPath("\\root\\test");
		ir.setName("theName");
		ir.setParentId(99l);
		// Passed to the formatter separately and printed after projectId as ioRecordId=999.
		Long ioRecordId = 999l;
		ArrayList<IntegrationField> fields = new ArrayList<IntegrationField>();
		//default
		fields.add(new IntegrationField("fieldOne", "valueOne"));
		fields.add(new IntegrationField("fieldTwo", "valueTwo"));
		ArrayList<IntegrationSection> sections = new ArrayList<IntegrationSection>();
		IntegrationSection is = new IntegrationSection("theSectionName");
		is.setFields(fields.toArray(new IntegrationField[fields.size()]));
		sections.add(is);
		//find
		is = new IntegrationSection("triPeopleReportsTo");
		// A find-type section prints as smart_section lines keyed by the row's action, here giving
		// "smart_section|triPeopleReportsTo|APPEND=null".
		is.setType("find");
		IntegrationRows row = new IntegrationRows();
		row.setAction("APPEND");
		is.setRows(new IntegrationRows[]{row});
		sections.add(is);
		ir.setSections(sections.toArray(new IntegrationSection[sections.size()]));
		MetaRecord meta = new MetaRecord(ir);
		ResultsHelper rh = new ResultsHelper();
		// The record reaches the formatter only as a failure entry, so the test reads it back as
		// getFailures().get(0).
		rh.addFailureRecord(meta, "this is my error", null);
		// The third argument is printed as instanceId=1.
		String recordAsString = Resubmit.toResubmitStringHtmlBreak(ioRecordId, rh.getFailures().get(0), new Long(1l));
		assertNotNull(recordAsString);
		assertEquals("String not as expected", EXPECTED_BR_STRING, recordAsString);
		
		// Same failure and ids; only the separator differs, so the content must match EXPECTED
		// line for line.
		recordAsString = Resubmit.toResubmitStringLineBreak(ioRecordId, rh.getFailures().get(0), new Long(1l));
		assertNotNull(recordAsString);
		assertEquals("String not as expected", EXPECTED, recordAsString);
	}
	
	public void testToResubmitRecord() throws Exception{
		// Only IOException is turned into a test failure with its message; any other exception
		// propagates and errors the test.
		try{
			Resubmit resub = new Resubmit();
			// io and client are set before parsing so that toIntegrationRecord can resolve
			// triPeopleReportsTo as a smart section.
			resub.io = getTestIntegrationObject();
			resub.client = client;
			// The resource is looked up relative to Resubmit's package, not this test's working
			// directory.
			InputStream is = Resubmit.class.getResourceAsStream("resubmitTest.properties");

			Properties props = resub.getResubRecordAsProperty(is);
			IntegrationRecord ir = resub.toIntegrationRecord(props);
			assertNotNull("ir is null", ir);
			assertEquals("ir not as expected. ", EXPECTED_IR_STRING, SoapUtils.toSoapString(ir));
		}catch (IOException e) {
			fail(e.getMessage());
		}
	}
	
	/**
	 * Puts &, < and > into the record name, the object path, a section name and a field name.
	 * parseText throws if the output is not well-formed XML. The assertions require entity
	 * escaping while backslashes in the path pass through unchanged.
	 */
	public void testSoapStringEscapesNamesAndPaths() throws Exception {
		IntegrationRecord ir = new IntegrationRecord(1, 2l, "test", 3l, 4l, 5l, "create");
		ir.setName("Smith & Sons <HQ>");
		ir.setObjectPath("\\Location\\Smith & Sons");
		IntegrationSection is = new IntegrationSection("R&D");
		is.setFields(new IntegrationField[] { new IntegrationField("a<b", "1") });
		ir.setSections(new IntegrationSection[] { is });
		String soap = SoapUtils.toSoapString(ir);
		DocumentHelper.parseText(soap);
		assertTrue(soap, soap.contains("<dto:name>Smith &amp; Sons &lt;HQ&gt;</dto:name><dto:objectPath>\\Location\\Smith &amp; Sons<"));
		assertTrue(soap, soap.contains("<dto:name>a&lt;b</dto:name>") && soap.contains("<dto:name>R&amp;D</dto:name>"));
	}

	/**
	 * Builds an IntegrationObject whose data map has one column that ties section
	 * triPeopleReportsTo to a smart-section JSON description. All JSON values are strings,
	 * including failOnError.
	 */
	protected IntegrationObject getTestIntegrationObject() throws JSONException{
		IntegrationObject io = new IntegrationObject();
		DataMap map = new DataMap();
		List<DataMap.DataColumn> columns = new ArrayList<DataMap.DataColumn>();
		DataMap.DataColumn dataColumn = new DataMap.DataColumn();
		dataColumn.setSection("triPeopleReportsTo");
		JSONObject smartSectionJSON = new JSONObject();
		smartSectionJSON.put("moduleId", "7");
		smartSectionJSON.put("guiId", "10002361");
		smartSectionJSON.put("guiName", "triEmployee");
		smartSectionJSON.put("moduleName", "triPeople");
		smartSectionJSON.put("name", "triLastNameTX");
		smartSectionJSON.put("boId", "106402");
		smartSectionJSON.put("boName", "triPeople");
		smartSectionJSON.put("failOnError", "true");
		smartSectionJSON.put("section", "Detail");
		dataColumn.setSmartSection(smartSectionJSON);
		columns.add(dataColumn);
		map.setColumns(columns);
		io.setDataMap(map);
		return io;
	}
	
	protected IntegrationObject getIntegrationObjectWithSmartSections(IntegrationObject io){
		return io;
	}
	
	public void testResubmitPopulateSections(){
		
	}
	
	/**
	 * Here io.recordId is 999, so ioRecordId=999 is printed. The resource's instanceId is 123, but
	 * the ResubmitRecord is given 1, and the output shows instanceId=1.
	 */
	public void testResubmitToString() throws Exception{
		Resubmit resub = new Resubmit();
		resub.io = getTestIntegrationObject();
		resub.io.setRecordId(999l);
		resub.client = client;
		InputStream is = Resubmit.class.getResourceAsStream("resubmitTest.properties");
		Properties props = resub.getResubRecordAsProperty(is);
		Long instanceRecordId = Long.valueOf(props.getProperty("instanceId"));
		IntegrationRecord ir = resub.toIntegrationRecord(props);
		// Confirms that the value parsed from the file differs from the instance id later passed
		// to ResubmitRecord, so the output proves which one is used.
		assertEquals("instanceId not correct", 123l, instanceRecordId.longValue());
		
		MetaRecord meta = new MetaRecord(ir);
		ResultsHelper.FailureRecord fail = new ResultsHelper.FailureRecord(meta, "thisFailed", "notFound");
		Resubmit.ResubmitRecord record = new Resubmit.ResubmitRecord(fail, resub.io.getRecordId(), new Long(1l));
		
		// After populateSections, the smart key carries the row's record id, giving "APPEND|123"
		// instead of the "APPEND" seen in EXPECTED.
		record.populateSections(null);
		
		String actual = record.toString("\n");	
		assertEquals("actionName=create\nguiId=3\n" +
				"id=4\nkey=123\nmoduleId=1\nname=theName\nobjectPath=\\root\\test\n" +
				"objectTypeId=2\nobjectTypeName=test\nparentId=99\n" +
				"projectId=5\nioRecordId=999\ninstanceId=1\nsection|theSectionName|fieldOne=valueOne\n" +
				"section|theSectionName|fieldTwo=valueTwo\nsmart_section|triPeopleReportsTo|APPEND|123=null\n", 
				actual);
	}

	/** Each default section keeps its own fields; a smart section row read back keeps its record id. */
	public void testToIntegrationRecordSections() throws Exception {
		Resubmit resub = new Resubmit();
		resub.io = getTestIntegrationObject();
		resub.client = client;
		// The note is in HTML form, with <p> wrapping and "<br />" separators, and its objectPath
		// is empty. It has two default sections with one field each and one smart row keyed with
		// record id 456.
		String note = "<p>actionName=create<br />guiId=3<br />id=4<br />key=123<br />moduleId=1<br />name=theName<br />objectPath=<br />"
				+ "objectTypeId=2<br />objectTypeName=test<br />parentId=99<br />projectId=5<br />ioRecordId=999<br />instanceId=1<br />"
				+ "section|General|fieldOne=valueOne<br />section|Address|fieldTwo=valueTwo<br />smart_section|triPeopleReportsTo|APPEND|456=null<br /></p>";
		IntegrationRecord ir = resub.toIntegrationRecord(resub.getResubRecordAsProperty(new ByteArrayInputStream(note.getBytes("UTF-8"))));
		// The TreeMap sorts by section name, so the assertion does not depend on the order of
		// ir.getSections(). A section with rows maps to its first row's recordId; any other
		// section maps to its first field's name.
		Map<String, String> sections = new TreeMap<String, String>();
		for (IntegrationSection section : ir.getSections()) {
			sections.put(section.getName(), section.getRows() != null ? String.valueOf(section.getRows()[0].getRecordId())
					: section.getFields()[0].getName());
		}
		assertEquals("{Address=fieldTwo, General=fieldOne, triPeopleReportsTo=456}", sections.toString());
	}

	public void testResubmitSectionKeyToString() {
		String sectionName = "theSectionName";
		String fieldName = "fieldOne";
		String value = "theValue";
		String action = "APPEND";
		Long recordId = 12345l;
		
		String key = "section|"+sectionName+"|"+fieldName;
		// The two-argument constructor splits "type|section|field" on the pipe. The action and
		// record id are not checked in this case.
		Resubmit.SectionKey section = new Resubmit.SectionKey(key, value);	
		assertEquals("section", section.getSectionType());
		assertEquals(sectionName, section.getSectionName());
		assertEquals(fieldName, section.getFieldName());
		assertEquals(value, section.getValue());
		
		// In the five-argument form, a null action with a String last argument fills the value
		// field.
		section = new Resubmit.SectionKey("section", sectionName+"1", fieldName+"1", null, value+"1");
		assertEquals("section", section.getSectionType());
		assertEquals(sectionName+"1", section.getSectionName());
		assertEquals(fieldName+"1", section.getFieldName());
		assertEquals(value+"1", section.getValue());
		
		// A String last argument selects the overload that stores a value, so recordId stays null.
		section = new Resubmit.SectionKey("smart_section", sectionName, null, action, value);
		assertEquals("smart_section", section.getSectionType());
		assertEquals(sectionName, section.getSectionName());
		assertEquals(null, section.getFieldName());
		assertEquals(action, section.getAction());
		assertEquals(null, section.getRecordId());
		assertEquals(value, section.getValue());
		
		// A Long last argument selects the overload that stores a recordId, so value is null. The
		// overload is chosen by the argument's static type.
		section = new Resubmit.SectionKey("smart_section", sectionName+"1", null, action+"1", recordId);
		assertEquals("smart_section", section.getSectionType());
		assertEquals(sectionName+"1", section.getSectionName());
		assertEquals(null, section.getFieldName());
		assertEquals(action+"1", section.getAction());
		assertEquals(recordId, section.getRecordId());
		assertEquals(null, section.getValue());
	}
	

}

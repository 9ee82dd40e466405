/*
 * Builds Excel workbooks for a data-load template with Apache POI, and turns a filled-in data
 * sheet back into tab-separated text. For each form, createMetaSheet writes a "Fields" sheet that
 * describes every field, and createDataSheet writes a "Data" sheet with the field names, added
 * control columns and any existing records. The caller's tabNameMap is shared across these calls
 * so that sheet names stay unique. The classification, list, locator and hierarchy loaders fill
 * columns of sheets that must already exist in the workbook. generateTextFileFromDLSpreadsheet
 * reverses the process by dropping the control columns and any rows marked to be ignored.
 */
package com.quatavio.custom.integration;

import com.quatavio.ws.dto.ListItem;
import com.quatavio.ws.errors.InvalidArgumentException;
import com.quatavio.ws.errors.ObjectTypeDoesNotExistException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no fields, so all the state it uses lives in the workbook and the map passed to each call.
 */
public class DataLoad {
	public DataLoad() {

	}
	
	/**
	 * WorkbookFactory chooses the format from the stream's contents. The writers below need an
	 * XSSFWorkbook, but the text export accepts any Workbook.
	 */
	public Workbook createWorkbook(InputStream is) throws IOException, InvalidFormatException {
		return WorkbookFactory.create(is);
	}
    
    /**
     * Every String[] parameter is indexed by the same i up to fieldName.length, so each must have
     * at least that many entries. parents may be any length. The sheet puts one attribute per row
     * and one field per column from column 1. The method returns true or throws.
     */
    public boolean createMetaSheet(XSSFWorkbook wb, String form, String module, String bo, List<String> parents, String[] tabLabel,
            String[] sectionLabel, String[] sectionType, String[] fieldLabel, String[] fieldName,
            String[] fieldColumnName, String[] fieldType, String[] fieldSize, String[] classificationName,
            String[] classificationId, String[] listId, String[] required, String[] unique, String[] fieldLocators, Map<String, String> tabNameMap)
            throws ObjectTypeDoesNotExistException, InvalidArgumentException, Exception {

        // Load Metadata about the Business Object / Form

        String newTabName = null;
    	
        // Create Fields Sheet
        int numFields = fieldName.length;
        XSSFSheet sheetMeta = null;
        
        // generateTabName records the name in tabNameMap, so a later sheet for the same form gets
        // a numbered name instead of a clashing one.
        newTabName = generateTabName(tabNameMap, form, " Fields");
        sheetMeta = wb.createSheet(newTabName);
        sheetMeta.setTabColor(IndexedColors.TEAL.getIndex());

        // All sixteen rows must exist before filling starts, because the loops below fetch rows
        // with getRow and setCellColor fetches existing cells without null checks.
        Row formRow = sheetMeta.createRow(0);
        Row moduleRow = sheetMeta.createRow(1);
        Row boRow = sheetMeta.createRow(2);
        Row tabLabelRow = sheetMeta.createRow(3);
        Row sectionLabelRow = sheetMeta.createRow(4);
        Row fieldLabelRow = sheetMeta.createRow(5);
        Row fieldNameRow = sheetMeta.createRow(6);
        Row dataSheetColumnRow = sheetMeta.createRow(7);
        Row fieldTypeRow = sheetMeta.createRow(8);
        Row fieldSizeRow = sheetMeta.createRow(9);
        Row classificationRow = sheetMeta.createRow(10);
        Row listRow = sheetMeta.createRow(11);
        Row requiredRow = sheetMeta.createRow(12);
        Row stagingTableKeyRow = sheetMeta.createRow(13);
        Row locatorRow = sheetMeta.createRow(14);
        Row parentsRow = sheetMeta.createRow(15);

        formRow.createCell(0).setCellValue("Form");
        moduleRow.createCell(0).setCellValue("Module");
        boRow.createCell(0).setCellValue("Business Object");
        tabLabelRow.createCell(0).setCellValue("Tab Label");
        sectionLabelRow.createCell(0).setCellValue("Section Label");
        fieldLabelRow.createCell(0).setCellValue("Field Label");
        fieldNameRow.createCell(0).setCellValue("Field Name");
        dataSheetColumnRow.createCell(0).setCellValue("Data Sheet Column");
        fieldTypeRow.createCell(0).setCellValue("Field Type");
        fieldSizeRow.createCell(0).setCellValue("Field Size");
        classificationRow.createCell(0).setCellValue("Classification");
        listRow.createCell(0).setCellValue("List");
        requiredRow.createCell(0).setCellValue("Required");
        stagingTableKeyRow.createCell(0).setCellValue("Staging Table Key");
        locatorRow.createCell(0).setCellValue("Locator");
        parentsRow.createCell(0).setCellValue("Parents");
        
        // Only column 1 is filled in rows 0 to 2, which is why the first colour call covers just
        // columns 0 and 1 of those rows.
        formRow.createCell(1).setCellValue(form);
        moduleRow.createCell(1).setCellValue(module);
        boRow.createCell(1).setCellValue(bo);

        // Column 0 holds the row label, so field i goes to column i+1. With three fields, values
        // land in columns 1, 2 and 3.
        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(3).createCell(i+1).setCellValue(tabLabel[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(4).createCell(i+1).setCellValue(sectionLabel[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(5).createCell(i+1).setCellValue(fieldLabel[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(6).createCell(i+1).setCellValue(fieldName[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(7).createCell(i+1).setCellValue(fieldColumnName[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(8).createCell(i+1).setCellValue(fieldType[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(9).createCell(i+1).setCellValue(fieldSize[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            // For example, name "Region" with id "42" gives "Region:42". An empty id writes an
            // empty string even when a name is present.
            String classification = (classificationId[i].isEmpty())? "" : classificationName[i]+':'+classificationId[i];            
            sheetMeta.getRow(10).createCell(i+1).setCellValue(classification);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(11).createCell(i+1).setCellValue(listId[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(12).createCell(i+1).setCellValue(required[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            // The unique flags go in the row labelled Staging Table Key.
            sheetMeta.getRow(13).createCell(i+1).setCellValue(unique[i]);
        }

        for (int i=0; i < 0+numFields; i++) {
            sheetMeta.getRow(14).createCell(i+1).setCellValue(fieldLocators[i]);
        }
        
        // parents does not depend on numFields, so row 15 can be wider or narrower than the field
        // rows.
        for (int i=0; i < 0+parents.size(); i++) {
            sheetMeta.getRow(15).createCell(i+1).setCellValue(parents.get(i));
        }        
  
        // Set data cell colors
        setCellColor(wb, sheetMeta, IndexedColors.LEMON_CHIFFON.getIndex(), CellStyle.SOLID_FOREGROUND, 0, 2, 1, 0, 1 ,1);
        // A step of 2 from row 3 styles rows 3, 5, 7, 9, 11 and 13 white across columns 0 to
        // numFields. The next call styles rows 4 to 14 grey, which gives alternating bands.
        setCellColor(wb, sheetMeta, IndexedColors.WHITE.getIndex(), CellStyle.SOLID_FOREGROUND, 3, 14, 2, 0, 0+numFields, 1);
        setCellColor(wb, sheetMeta, IndexedColors.GREY_25_PERCENT.getIndex(), CellStyle.SOLID_FOREGROUND, 4, 14, 2, 0, 0+numFields, 1);        
        // These two calls run after the banding and restyle only column 0 in two blues. Placed
        // before the band calls, they would be overwritten by them.
        setCellColor(wb, sheetMeta, IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex(), CellStyle.SOLID_FOREGROUND, 3, 14, 2, 0, 0, 1);
        setCellColor(wb, sheetMeta, IndexedColors.CORNFLOWER_BLUE.getIndex(), CellStyle.SOLID_FOREGROUND, 4, 14, 2, 0, 0, 1);
		// The range ends at column parents.size(), covering the label plus one cell per parent.
		// With no parents, only the label cell is styled.
		setCellColor(wb, sheetMeta, IndexedColors.LEMON_CHIFFON.getIndex(), CellStyle.SOLID_FOREGROUND, 15, 15, 1, 0, 0+parents.size(), 1);

        // The inclusive bound covers label column 0 plus the widest value row. For example, 5
        // fields and 2 parents autosize columns 0 to 5.
        int max = Math.max(numFields, parents.size());
        for (int i = 0; i <=max; i++) {
        	sheetMeta.autoSizeColumn(i);
        }             
        
        return true;

    }

    /**
     * Applies one new bordered style to every cell in the inclusive row and column ranges,
     * stepping by the given increments. Each row and cell visited must already exist. For example,
     * rows 3 to 14 with step 2 visit 3 through 13 and never 14.
     */
    public void setCellColor(XSSFWorkbook wb, XSSFSheet sheetMeta, short color, short pattern, int rowStart, int rowEnd, int rowIncrement, int colStart, int colEnd, int colIncrement) {
        CellStyle style = wb.createCellStyle();
        
        style.setFillForegroundColor(color);
        style.setFillPattern(pattern);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBorderRight(CellStyle.BORDER_THIN);
        style.setBorderLeft(CellStyle.BORDER_THIN);

        for (int i = rowStart; i <= rowEnd; i = i + rowIncrement)
        {
            for (int j = colStart; j <= colEnd; j = j + colIncrement) {
                sheetMeta.getRow(i).getCell(j).setCellStyle(style);
            }        	
        }
    }

    /**
     * Row 0 gets the field names followed by control columns: DC_PATH_PARENT only when a DC_PATH
     * field exists, then MARK_TO_IGNORE_FOR_UPLOAD and VALIDATION_ERRORS. fieldIsRequired must be
     * at least as long as fieldName, and data may be null for an empty template. Each data row
     * should hold fieldName.length values so that the derived cells sit under their headers.
     */
    public boolean createDataSheet(XSSFWorkbook wb, String formName, String[] fieldName, String[][] data, String[] fieldIsRequired, Map<String, String> tabNameMap) {

        String newTabName = generateTabName(tabNameMap, formName, " Data");
    
        XSSFSheet sheetData = wb.createSheet(newTabName);
        sheetData.setTabColor(IndexedColors.DARK_BLUE.getIndex());
               
        CellStyle headerStyle = wb.createCellStyle(); 
        Font headerFont = wb.createFont();                      
        headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);                               
        headerFont.setColor(IndexedColors.BLACK.getIndex());                                 
        headerStyle.setFont(headerFont);      
        
        CellStyle extraColumnStyle = wb.createCellStyle(); 
        Font extraColumnFont = wb.createFont();                      
        extraColumnFont.setBoldweight(Font.BOLDWEIGHT_BOLD);                               
        extraColumnFont.setColor(IndexedColors.BLUE.getIndex());                                 
        extraColumnStyle.setFont(extraColumnFont);     
        
        CellStyle requiredStyle = wb.createCellStyle(); 
        Font requiredFont = wb.createFont();                      
        requiredFont.setBoldweight(Font.BOLDWEIGHT_BOLD);                               
        requiredFont.setColor(IndexedColors.RED.getIndex());                                 
        requiredStyle.setFont(requiredFont);        

        // dcPathIndex stays -1 without a DC_PATH field, so the j == dcPathIndex test below never
        // matches. The name match ignores case, and with several such fields the last index wins.
        Boolean dcPath = false;
        int dcPathIndex = -1;
        Row row = sheetData.createRow(0);
        int extraFields = 0;
        for (int i=0; i < fieldName.length; i++) {
            row.createCell(i).setCellValue(fieldName[i]);
            row.getCell(i).setCellStyle(headerStyle);
            if (fieldName[i].toUpperCase().equalsIgnoreCase("DC_PATH")) {
                dcPath = true;
                dcPathIndex = i;
            }
            // This replaces the header style just set, so required field names show bold red
            // instead of black.
            if (fieldIsRequired[i].equalsIgnoreCase("true")) {
                row.getCell(i).setCellStyle(requiredStyle);	
            }
        }

        // extraFields counts the appended control columns, ending at 2 or 3. It places each
        // further header and bounds the autosize loop.
        if (dcPath) {
            row.createCell(fieldName.length).setCellValue("DC_PATH_PARENT");
            row.getCell(fieldName.length).setCellStyle(extraColumnStyle);            
            extraFields++;
        }
        
        row.createCell(fieldName.length+extraFields).setCellValue("MARK_TO_IGNORE_FOR_UPLOAD");
        row.getCell(fieldName.length+extraFields).setCellStyle(extraColumnStyle);
        extraFields++;
        row.createCell(fieldName.length+extraFields).setCellValue("VALIDATION_ERRORS");
        row.getCell(fieldName.length+extraFields).setCellStyle(extraColumnStyle);
        extraFields++;
    
	    if (data != null) {    
	        for (int i = 0; i < data.length; i++) {
	            Row curRow = sheetData.createRow( i + 1);
	            for (int j = 0; j < data[i].length; j++) {
	                curRow.createCell(j).setCellValue(data[i][j]);
	                if (j == dcPathIndex) {
	                    // Keeps the text after the last backslash, so a path A\B\C gives C. With
	                    // no backslash, lastIndexOf returns -1 and the whole value is kept. The
	                    // result goes to column data[i].length, which is DC_PATH_PARENT when the
	                    // row length matches fieldName.length.
	                    String parent = data[i][j].substring(data[i][j].lastIndexOf('\\') + 1);
	                    curRow.createCell(data[i].length).setCellValue(parent);
	                }
	            }
	            // Each written record gets "X" under MARK_TO_IGNORE_FOR_UPLOAD, one column further
	            // right when DC_PATH_PARENT sits in between. The text export skips rows with text
	            // in that column, so these records stay out of the upload until the mark is
	            // cleared.
	            if (dcPath) {
	            	curRow.createCell(data[i].length+1).setCellValue("X");
	            } else {
	            	curRow.createCell(data[i].length).setCellValue("X");
	            }
	        }  
	    }
        
	    for (int i = 0; i < fieldName.length+extraFields; i++) {
	    	sheetData.autoSizeColumn(i);
	    }	 
	    
	    // Freezes row 0 so the headers stay visible while scrolling.
	    sheetData.createFreezePane(0, 1, 0, 1);
		
        return true;
    }

    /**
     * The ObjectHierarchy sheet must already exist. Row 1 lists module names, one per column, with
     * a fixed label in row 0 and the base record in row 2. When the module already has a column
     * nothing is written, so the first base record given for a module is kept. The method returns
     * true either way.
     */
    public boolean updateBaseHierarchyObject(XSSFWorkbook wb, String baseRec, String moduleName) {

        XSSFSheet sheet = wb.getSheet("ObjectHierarchy");
        CellStyle headerStyle = wb.createCellStyle(); 
        Font font = wb.createFont();                      
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);                                                   
        headerStyle.setFont(font);                                   

        int curCellIndex = 0;
        int curRowIndex = 2;
        Row curRow = sheet.getRow(1);
        if (curRow == null) curRow = sheet.createRow(1);
        boolean foundMatch = false;
        // getLastCellNum is one past the last cell index, or -1 for a row with no cells, in which
        // case the scan is skipped and column 0 is used. Without a match, the scan ends with
        // curCellIndex equal to lastColIndex, the first free column.
        short lastColIndex = curRow.getLastCellNum();
        int lastRowIndex = sheet.getLastRowNum();
        while ((curCellIndex < lastColIndex) && (!foundMatch)) {
            Cell curCell = curRow.getCell(curCellIndex);
            String curCellVal = curCell.getStringCellValue();
            if (curCellVal.equals(moduleName)) foundMatch = true;
            else curCellIndex++;
        }
        if (!foundMatch) {
            curRow = sheet.getRow(0);       
            if (curRow == null) curRow = sheet.createRow(0);
            Cell curCell = curRow.createCell(curCellIndex);
            curCell.setCellValue("Root Record for module:");
            curCell.setCellStyle(headerStyle);
            
            curRow = sheet.getRow(1);
            if (curRow == null) curRow = sheet.createRow(1);
            curCell = curRow.createCell(curCellIndex);
            curCell.setCellValue(moduleName);
            curCell.setCellStyle(headerStyle);

            // curRowIndex starts at 2, so the base record goes on row 2. The post-increment leaves
            // it at 3, which is why the fallback subtracts one when getRow returns no row.
            curRow = (curRowIndex > lastRowIndex)? sheet.createRow(curRowIndex++) : sheet.getRow(curRowIndex++);
            if (curRow == null) curRow = sheet.createRow((short)(curRowIndex - 1));
	        curCell = curRow.createCell(curCellIndex);
	        curCell.setCellValue(baseRec);
            sheet.autoSizeColumn(curCellIndex);
        }
        return true;
    }	    

    /**
     * The Classifications sheet and its row 0 must already exist. position is 1-based, so position
     * 1 writes column 0. The header goes in row 0 and values go down from row 1, creating rows as
     * needed and leaving other columns of existing rows untouched.
     */
    public boolean loadClassificationSheet(XSSFWorkbook wb, String classificationHeader, ArrayList<String> classificationValues, int position) {
        
        XSSFSheet sheetData = wb.getSheet("Classifications");
        CellStyle headerStyle = wb.createCellStyle(); 
        Font font = wb.createFont();                      
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);                                                   
        headerStyle.setFont(font);        
        
	    Row row = sheetData.getRow(0);  // Seed record at row 1   
        row.createCell(position-1).setCellValue(classificationHeader);
        row.getCell(position-1).setCellStyle(headerStyle);
        
	    for (int i = 0; i <  classificationValues.size(); i++) {
	        // The cast applies to i before 1 is added, so value i goes to row i+1.
	        Row rowData = sheetData.getRow((short)i+1);  // Update starting at row 2
	        if ( rowData == null) rowData = sheetData.createRow((short)i+1);
	        rowData.createCell(position-1).setCellValue(classificationValues.get(i));
	    }
	    sheetData.autoSizeColumn(position-1);

    	return true;
	}
	
	/**
	 * Same column layout as loadClassificationSheet, but on the Lists sheet, storing each item's
	 * getValue(). An empty array writes only the header.
	 */
	public boolean loadListSheet(XSSFWorkbook wb, String listId, ListItem[] listItems, int position ) {
        
        XSSFSheet sheetData = wb.getSheet("Lists");
        CellStyle headerStyle = wb.createCellStyle(); 
        Font font = wb.createFont();                      
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);                                                   
        headerStyle.setFont(font);        
        
	    Row row = sheetData.getRow(0);  // Seed record at row 1   
        row.createCell(position-1).setCellValue(listId);
        row.getCell(position-1).setCellStyle(headerStyle);
        
	    for (int i = 0; i <  listItems.length; i++) {
	        Row rowData = sheetData.getRow((short)i+1);  // Update starting at row 2
	        if ( rowData == null) rowData = sheetData.createRow((short)i+1);
	        rowData.createCell(position-1).setCellValue(listItems[i].getValue());
	    }
	    sheetData.autoSizeColumn(position-1);

		return true;
	}    
	
	/**
	 * Same column layout on the Locators sheet, except that row 0 is created here rather than
	 * required beforehand.
	 */
	public boolean loadLocatorFieldValues(XSSFWorkbook wb, String header, ArrayList<String> fieldValue, int position ) {	
         
        XSSFSheet sheetData = wb.getSheet("Locators");
        CellStyle headerStyle = wb.createCellStyle(); 
        Font font = wb.createFont();                      
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);                                                   
        headerStyle.setFont(font);        
        
	    Row row = null;
        
	    // Position 1 creates row 0 outright instead of looking it up, so the first column of a run
	    // starts a new header row. Later positions reuse row 0, or create it if it is missing.
	    if (position == 1) row = sheetData.createRow(0);  // Seed record at row 1
	    else {
			row = sheetData.getRow(0);
	        if ( row == null) row = sheetData.createRow(0);
	    }
	    	    	    
        row.createCell(position-1).setCellValue(header);
        row.getCell(position-1).setCellStyle(headerStyle);
        
        // add rows of data
	    for (int i = 0; i <  fieldValue.size(); i++) {	    	  
	        row = sheetData.getRow((short)i+1);  // Update starting at row 2
	        if ( row == null) row = sheetData.createRow((short)i+1);
            row.createCell(position-1).setCellValue(fieldValue.get(i));
	    }
	    sheetData.autoSizeColumn(position-1);


    	return true;
	}
    
    /**
     * Produces one line per sheet row, header included, with the three control columns left out
     * and rows marked in MARK_TO_IGNORE_FOR_UPLOAD skipped. The sheet and its row 0 must exist.
     * Row 0's getLastCellNum sets the column count for every row, so cells to the right of the
     * last header are never read.
     */
    public String generateTextFileFromDLSpreadsheet(String tabName, Workbook wb) {

        Sheet sheet = wb.getSheet(tabName);
        StringBuilder sb = new StringBuilder();
        
        int numRows = sheet.getLastRowNum();
                
        Row curRow = sheet.getRow(0);
        short numCols = curRow.getLastCellNum();
                
        String[] ignoreCols = new String[] {"DC_PATH_PARENT", "VALIDATION_ERRORS", "MARK_TO_IGNORE_FOR_UPLOAD"};
        // Each slot matches ignoreCols by position and keeps -1 when that header is absent. Since
        // -1 never equals a column index, a missing control column drops nothing.
        int[] ignoreColIndices = new int[ignoreCols.length];
        int uploadIgnoreColIndex = -1;
        Arrays.fill(ignoreColIndices, -1);
                
        // ID what columns need to be ignored (what columns are not part of original BO)
        // Keep track of the column positions they are located in
        for (int i = 0; i < numCols; i++) {
            // Gaps in the header become blank cells, so they match no control name.
            Cell curCell = curRow.getCell(i, Row.CREATE_NULL_AS_BLANK);
            String cellVal = curCell.getStringCellValue();
            for (int j = 0; j < ignoreCols.length; j++) {
                if (cellVal.equals(ignoreCols[j])) {
                    ignoreColIndices[j] = i;
                    if (cellVal.equals("MARK_TO_IGNORE_FOR_UPLOAD")) uploadIgnoreColIndex = i;
                    break;
                }
            }
        }

        // ignoreRecord starts false, so row 0 is always written. For later rows it is recomputed
        // only when the ignore column exists; otherwise every row is written.
        boolean ignore = false;
        boolean ignoreRecord = false;        

        for (int i = 0; i <= numRows; i++) {
            curRow = sheet.getRow(i);
            if (curRow == null) continue;   // a row never typed in has nothing to add
            // If 'MARK FOR IGNORE FOR UPLOAD' column is present, determine if this row / record is being ignored
            if ((i > 0) && (uploadIgnoreColIndex != -1)) {
                Cell ignoreRecordCell = curRow.getCell(uploadIgnoreColIndex, Row.CREATE_NULL_AS_BLANK);
                //  convert to text cell temporarily to avoid error that numeric cells cannot be retrieved as string values
                ignoreRecordCell.setCellType(Cell.CELL_TYPE_STRING);
                // Any text, such as "X" or a single space, marks the row as ignored. The type
                // conversion above changes the cell in the workbook itself, and a numeric cell
                // becomes text that also counts as a mark.
                ignoreRecord = (!ignoreRecordCell.getStringCellValue().isEmpty());
            }
            if (!ignoreRecord) {    // If not set to be ignored, add the record  
                int curNumColsIgnored = 0;
                for (int j = 0; j < numCols; j++) {
                    // Determine if column should be ignored at all 
                    ignore = false;
                    for (int k : ignoreColIndices) {
                        if (j == k) {
                            ignore = true;
                            curNumColsIgnored += 1;
                            break;
                        }
                    }
                    // OK to add column value to text file line, so add tab character and then column value
                    if (!ignore) {
                        // curNumColsIgnored counts the ignored columns up to j, so j minus that
                        // count is the number of kept columns before j. A tab is added only when
                        // that number is positive. For example, with column 0 ignored, j=1 gives
                        // 1>1, false, and no leading tab; with column 2 ignored, j=3 gives 3>1 and
                        // a tab.
                        if (j > curNumColsIgnored) sb.append("\t");  // do not add a tab at the beginning of a line
                        Cell curCell = curRow.getCell(j, Row.CREATE_NULL_AS_BLANK);
                        //  convert to text cell temporarily to avoid error that numeric cells cannot be retrieved as string values
                        curCell.setCellType(Cell.CELL_TYPE_STRING);
                        // After the conversion, a numeric cell is read as its text form rather
                        // than throwing. This rewrites the cell type in the workbook passed in.
                        String cellVal = curCell.getStringCellValue();
                        sb.append(cellVal);
                    }
                }
                sb.append("\n"); // add end of line character
            }    
        }   
        // Row 0 always appends at least "\n", so there is always a final character to remove and
        // the result never ends with a line break.
        sb.deleteCharAt(sb.length() - 1);  // remove linefeed from last line of text
        
        return sb.toString();
    }

    /**
     * Keys in tabNameMap are the names already handed out, and values are the base name each was
     * derived from. The form name is cut to 24 characters, so a " Fields" name stays within
     * Excel's 31-character sheet name limit.
     */
    protected String generateTabName(Map<String, String> tabNameMap, String formName, String suffix) {

        String newTabName = null;
        String tabValue = null;
        String tabName = formName;
        if (formName.length() > 24) {
	    	tabName = formName.substring(0, 24);
	    }
	    newTabName = tabName + suffix;

	    tabValue = tabNameMap.get(newTabName);
	    if (tabValue == null) {
	    	tabNameMap.put(newTabName, newTabName);
	    } else {
	    	// Counts the names derived from this base, including the base itself. With "Orders
	    	// Data" and "Order1 Data" present, count is 2.
	    	Iterator<Map.Entry<String, String>> iterator = tabNameMap.entrySet().iterator();
	    	int count = 0;
	    	while (iterator.hasNext()) {
	    		Map.Entry<String, String> formEntry = iterator.next();
	    		String formValue = formEntry.getValue();
	    		if (newTabName.equals(formValue)) {
	    			count++;
	    		}
	    	}
	    	if (count > 0) {
	    		// Overwrites the trailing characters of the cut name with the count so the length
	    		// stays the same. A second "Orders" data sheet becomes "Order1 Data" and a third
	    		// becomes "Order2 Data". Math.max keeps the end index from going negative when the
	    		// name is shorter than the count's digits.
	    		newTabName = tabName.substring(0, Math.max(0, tabName.length()-Integer.toString(count).length())) + Integer.toString(count) + suffix;
	    		// Stores the base as the value so that the next count for this base includes the
	    		// new name.
	    		tabNameMap.put(newTabName, tabName + suffix);
	    	}
	    }

	    return newTabName;
    }
    
}

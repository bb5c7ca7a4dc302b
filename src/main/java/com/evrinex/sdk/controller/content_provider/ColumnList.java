/*
 * A list of column names, with helpers that render projections as comma-separated SQL text and pad
 * columns with NULL aliases so that UNION branches line up.
 */
package com.evrinex.sdk.controller.content_provider;

import java.util.ArrayList;
import java.util.List;

public final class ColumnList extends ArrayList<String> {

	public ColumnList(List<String> columns) {
		super(columns);
	}
	
	public static String joinColumns(String[] columns) {
		// A null or empty projection selects every column.
		if(columns == null || columns.length == 0) return "*";

		StringBuilder stringBuilder = new StringBuilder();
		
		for (String column : columns) {
			stringBuilder.append(column).append(",");
		}
		
		// Drops the trailing comma, so ["a","b"] gives "a,b".
		return stringBuilder.substring(0, stringBuilder.length() - 1);
	}
	
	public static String[] concatColumns(String[] ... columns) {
		// Find the size first
		int sumSize = 0;
		
		// Sums the lengths, so a 20-column and a 32-column array fill a 52-slot result in argument
		// order; a null array throws.
		for(String[] column : columns) sumSize += column.length;
		
		// Allocate the new result
		String[] result = new String[sumSize];
		
		// Copy the source
		int currentIndex = 0;
		
		for(String[] column : columns) {
			for(String value : column) result[currentIndex++] = value;
		}

		return result;
	}
	
	public final String[] asArray() {
		return toArray(new String[this.size()]);
	}
	
	public final String[] aliasedColumns() {
		String[] result = new String[this.size()];
        
		for(int i = 0; i < size(); i++) {
			// Turns "size" into " null as size", a NULL literal named like the real column;
			// entries that already carry the prefix are kept, so repeated calls don't stack it.
			if(!get(i).startsWith(" null as ")) {
				result[i] = " null as " + get(i);
			} else {
				result[i] = get(i);
			}
		}
        
        return result;
	}
	
	public final String toString() {
		if(this.size() == 0)
			return "*";
		
		StringBuilder stringBuilder = new StringBuilder();
		
		for (String column : this) {
			stringBuilder.append(column).append(",");
		}
		
		return stringBuilder.substring(0, stringBuilder.length() - 1);
	}
}

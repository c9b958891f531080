/*
 * Wraps FileProvider's query result in a MatrixCursor whose columns always include MediaStore's
 * DATA column, appending it when it is missing. Each row copies every original column as a string,
 * and the appended DATA column gets no value, so MatrixCursor leaves it null.
 */
package org.telsania.danieltigerforparents.utils;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.util.Arrays;

public class CompatiblityFileProvider extends FileProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        final String[] origColNames = cursor.getColumnNames();
        final String[] colNames = columnNamesWithData(origColNames);
        final MatrixCursor matrixCursor = new MatrixCursor(colNames, cursor.getCount());

        // Rewinds to before the first row, so the first moveToNext lands on row 0 wherever
        // super.query left the cursor.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            MatrixCursor.RowBuilder builder = matrixCursor.newRow();
            for (int i = 0; i < origColNames.length; i++) {
                builder.add(cursor.getString(i));
            }
        }
        cursor.close();

        return matrixCursor;
    }

    /**
     * Example: ["_display_name", "_size"] becomes ["_display_name", "_size", DATA]; if DATA is
     * already present, the same array is returned unchanged.
     */
    private String[] columnNamesWithData(String[] origColNames) {
        for (String colName : origColNames) {
            if (MediaStore.MediaColumns.DATA.equals(colName)) {
                return origColNames;
            }
        }
        String[] colNames = Arrays.copyOf(origColNames, origColNames.length + 1);
        colNames[origColNames.length] = MediaStore.MediaColumns.DATA;
        return colNames;
    }
}

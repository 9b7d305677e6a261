// Stands for the QuickBlox SDK's QBDialogCustomData: a dialog's extra fields under a class name.
package com.quickblox.chat.model;

import java.util.HashMap;

public class QBDialogCustomData extends HashMap<String, Object> {
    public QBDialogCustomData() {}

    public QBDialogCustomData(String className) { put("class_name", className); }

    public void putString(String field, String value) { put(field, value); }
}

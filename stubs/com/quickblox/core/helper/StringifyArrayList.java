// Stands for the QuickBlox SDK's StringifyArrayList: a list of ids sent with a request.
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {
}

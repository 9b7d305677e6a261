// Stands for the QuickBlox SDK's QBMessageGetBuilder: limit and skip of a dialog's history request.
package com.quickblox.chat.request;

import com.quickblox.core.request.QBRequestGetBuilder;

public class QBMessageGetBuilder extends QBRequestGetBuilder {
}

// Stands for the QuickBlox SDK's QBDialogType: a public group is open to every user, a group to its occupants.
package com.quickblox.chat.model;

public enum QBDialogType { PUBLIC_GROUP, GROUP, PRIVATE }

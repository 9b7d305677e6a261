// Stands for the QuickBlox SDK's QBEnvironment: the push environment of an event.
package com.quickblox.messages.model;

public enum QBEnvironment { DEVELOPMENT, PRODUCTION }

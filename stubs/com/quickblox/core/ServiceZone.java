// Stands for the QuickBlox SDK's ServiceZone: which zone the endpoints belong to.
package com.quickblox.core;

public enum ServiceZone { PRODUCTION, DEVELOPMENT }

package app.core

/** Marker type of the app object kept by app.battery.AppUtils. */
class AppInstance

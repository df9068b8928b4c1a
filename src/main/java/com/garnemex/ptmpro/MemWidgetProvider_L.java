package com.garnemex.ptmpro;

/**
 * Provider for the large memory widget, type 6.
 */
public class MemWidgetProvider_L extends MemWidgetProvider {

	/**
	 * The large widget type, so its ids go to widgetMaps entry 6.
	 */
	int getId() {return 6;}

	Class<?> getService() {return MemWidgetUpdateService_L.class;}
}

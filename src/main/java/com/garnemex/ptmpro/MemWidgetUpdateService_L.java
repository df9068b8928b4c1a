package com.garnemex.ptmpro;

/**
 * Shows free memory for widget slot 6.
 */
public class MemWidgetUpdateService_L extends MemWidgetUpdateService {

	@Override
	public void populateVaues() {
		super.populateVaues();
		// Set after super so it replaces the 2 the parent writes.
		widgetMapId = 6;
	}
}

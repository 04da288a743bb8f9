package com.prinofen.factorycast;

import java.io.Serializable;

/**
 * The lock that MonitorRef takes while it applies one value update.
 */
public class UpdateControl implements Serializable {
	static final long serialVersionUID = 1L;

	public UpdateControl() {
	}
}

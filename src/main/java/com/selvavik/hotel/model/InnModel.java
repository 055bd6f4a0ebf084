package com.selvavik.hotel.model;

import java.io.Serializable;

/**
 * Marker for every data holder that is parsed from the server and passed through Intents and
 * Bundles.
 */
public interface InnModel extends Serializable {
}

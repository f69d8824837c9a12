/*
 * An empty class like PositionChangeEvent; only its type carries meaning.
 */
package com.gartelor.android.entity;

public class StaffChangeEvent {

}

/*
 * Empty marker class with no fields or methods.
 */
package com.gartelor.android.entity;

public class LoginNotifyEvent {
}

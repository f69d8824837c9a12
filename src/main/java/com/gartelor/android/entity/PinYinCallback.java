/*
 * Items implement this to supply the name they are indexed under.
 */
package com.gartelor.android.entity;

public interface PinYinCallback {

     String getPyIndexName();


}

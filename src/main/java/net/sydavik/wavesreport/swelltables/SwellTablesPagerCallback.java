/*
 * Notifies the owner which pager page became primary, with its index.
 */
package net.sydavik.wavesreport.swelltables;

public interface SwellTablesPagerCallback {
	public void onSetPrimaryItem(Object object, int index);
}

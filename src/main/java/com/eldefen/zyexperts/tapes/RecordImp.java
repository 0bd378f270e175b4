/*
 * Declares the operations a recorder implementation provides, plus an amplitude reading.
 */
package com.eldefen.zyexperts.tapes;

public interface RecordImp {
	void ready();
	void start();
	void stop();
	void deleteOldFile();
	/**分贝数*/
	double getAmplitude();
}

/*
 * Callbacks for upload start, progress counts and a successful finish.
 */
package com.landedor.xue.component;

import java.io.File;

public interface UploadInterface {
	
	public void willUpload();
	
	public void uploading(int progress, int total);
	
	public void didSucessUpload(File file, String result, int statusCode);

}

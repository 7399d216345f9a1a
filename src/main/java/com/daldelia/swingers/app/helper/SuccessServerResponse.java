/*
 * Callback that receives a successful server response body as a string.
 */
package com.daldelia.swingers.app.helper;

public interface SuccessServerResponse {
	
    void onSuccessResponse(final String response);
    
}

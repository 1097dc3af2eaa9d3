package com.quanenia.champman16;

/**
 * Response results shared with other code.
 */
enum RESPONSE_TYPE
{
    RESPONSE_SUCCESS,					// Success response.
    RESPONSE_ERROR,						// An error occurred.
    RESPONSE_CANCEL,					// User cancelled responses.
    /**
     * No response has arrived.
     */
    RESPONSE_NONE,
}

package com.galvora.library;

import com.galvora.FRUtilities.TMActivityRecognitionIntentServiceBase;

/**
 * Inherits all functionality from base class
 */

public class TMActivityRecognitionIntentService extends TMActivityRecognitionIntentServiceBase {
}

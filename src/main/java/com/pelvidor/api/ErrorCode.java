package com.pelvidor.api;

import java.io.Serializable;

/**
 * This enum class defines error codes that may be returned to indicate basic status
 * information about the attempt to perform a request action.
 *
 * Some failure error codes are more detailed so that they can signal more specific
 * failures that the user (consumer) application could offer individual feedback on.
 * Otherwise, the application must always be prepared to handle a more general
 * (non-specific) failure code.
 *
 * SUCCESS ................. The request was successful
 * UNSPECIFIED ............. An unknown error occurred
 */
public enum ErrorCode implements Serializable
{
   // Success
   SUCCESS,

   // Unknown Errors
   UNSPECIFIED,

   // Auth Errors
   INVALID_USER_CREDENTIALS,
   /**
    * Callbacks in AccountTaskExecutor compare only against SUCCESS. Every other constant,
    * including any added later, produces the failure event and is carried in it.
    */
   INVALID_CLIENT_CREDENTIALS,
   INVALID_SERVER_RESPONSE_BODY,
   INVALID_ACCESS_TOKEN,

   // Resource Not Found
   INVALID_RESOURCE,
   INVALID_EXERCISER,
   
   // Default
   BAD_REQUEST,
   
   // Account Creation Errors
   EMAIL_ALREADY_EXISTS,
   RFID_ALREADY_EXISTS,
   REQUEST_MISSING_BODY,
   EMAIL_NOT_FOUND,
   
   // Exerciser Client-Side Validation Errors
   EMAIL_CANNOT_BE_EMPTY,
   EMAIL_FORMAT_INVALID,
   PASSWORD_CANNOT_BE_EMPTY,
   PASSWORD_LENGTH_INVALID,
   PASSWORDS_DO_NOT_MATCH,
   DISPLAY_NAME_CANNOT_BE_EMPTY,
   DISPLAY_NAME_LENGTH_INVALID,
   EXERCISER_TOO_YOUNG,
   EXERCISER_GENDER_INVALID,
   EXERCISER_HEIGHT_OUT_OF_RANGE,
   EXERCISER_HEIGHT_UNIT_INVALID,
   EXERCISER_WEIGHT_OUT_OF_RANGE,
   EXERCISER_WEIGHT_UNIT_INVALID,
   EXERCISER_BMI_OUT_OF_RANGE,
   EXERCISER_LOCALE_INVALID,

   // App-specific errors
   UNKNOWN_HOST, // host cannot be resolved
   
   // Performed Workout Errors
   PERFORMED_DURATION_EMPTY,
   PERFORMED_DURATION_ABOVE_MAX,
   PERFORMED_DURATION_BELOW_MIN,
   PERFORMED_DISTANCE_OUT_OF_RANGE,
   PERFORMED_CALORIES_OUT_OF_RANGE,
   PERFORMED_WORKOUT_TYPE_INVALID,
   SET_WEIGHT_OUT_OF_RANGE,
   SET_REPS_OUT_OF_RANGE,
   VALUE_LESS_THAN_MINIMUM,
   VALUE_GREATER_THAN_MAXIMUM,
   
   // Fitness Metrics Errors
   DATE_RANGE_TOO_WIDE, // the maximum date range has been exceeded
   /**
    * Java serialization stores an enum constant by name. Renaming a constant stops earlier
    * serialized values from being read back, while reordering or appending constants does not.
    */
   NO_WEEKLY_GOAL_ON_REQUESTED_DATE,
   
   // Progress Badge Errors
   BADGE_NOT_FOUND,
}

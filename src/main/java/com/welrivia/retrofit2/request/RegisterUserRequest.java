package com.welrivia.retrofit2.request;

/**
 * Body of the user registration call.
 */
public class RegisterUserRequest {
}

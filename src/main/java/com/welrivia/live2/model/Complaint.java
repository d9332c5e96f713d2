package com.welrivia.live2.model;

/**
 * A complaint as the backend stored it; the app only checks that the list came back.
 */
public class Complaint {
}

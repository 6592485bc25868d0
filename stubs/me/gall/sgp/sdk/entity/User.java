package me.gall.sgp.sdk.entity;

/**
 * Stand-in for a signed-in SGP user: sign-in is not rebuilt, and nothing of the user is read.
 */
public class User {
}

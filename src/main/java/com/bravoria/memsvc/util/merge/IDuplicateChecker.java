/*
 * Defines the result codes for a duplicate-user check, ordered so that a larger code means a
 * stronger match, along with the check contract.
 */
package com.bravoria.memsvc.util.merge;

public interface IDuplicateChecker {
	public static final int OK = 1;
	public static final int UID_EMAIL_MATCH = 2;
	public static final int ONLY_UID_MATCH = 3;
	
	
	/**
	 * Checks if a user with the specified user ID and email address already exists.
	 * @param userID User's ID.
	 * @param email User's email address.
	 * @return Result of check. 1 = not a duplicate, 2 = UID & email match, 3 = UID matches but email does not.
	 */
	public int check(String userID, String email) throws Exception;
}

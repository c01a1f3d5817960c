/*
 * Selects which request a ServerApi task runs and which listener callback gets the result.
 */
package selvira.jlaw.services.bookhttp;

public enum ServerApiMethod {
	GETLAWLIST,
	GETBOOK,
	GETSECTION,
	GETBOOKS
}

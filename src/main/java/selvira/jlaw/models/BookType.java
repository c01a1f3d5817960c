/*
 * Three fixed kinds of book.
 */
package selvira.jlaw.models;

public enum BookType
{
    BUND, EU, OTHER
}

/*
 * Holds books in a HashMap keyed by their label and returns them ordered by label regardless of
 * case.
 */
package selvira.jlaw.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

// handles a collection of books
// has method to return the book list sorted by label

public class BookCollection implements Serializable
{
    private HashMap<String, Book> books;

    public BookCollection(HashMap<String, Book> books)
    {
        this.books = books;
    }

    public BookCollection()
    {
        books = new HashMap<>();
    }


    public ArrayList<Book> getBooks()
    {
        return sortBooks(books);
    }

    /**
     * Only the stored keys are lowercased, so a label given in lowercase matches any casing, while
     * other labels need an exact match. When no key matches, the plain lookup returns null.
     */
    public Book getBook(String label)
    {
        for (String key: books.keySet())
        {
            if (key.toLowerCase().equals(label))
            {
                label = key;
                break;
            }
        }

        return books.get(label);
    }

    public void removeBook(String label)
    {
        ArrayList<String> labels = new ArrayList<String>(Arrays.asList(label));

        removeBooks(labels);
    }

    /**
     * Labels that are not present are ignored.
     */
    public void removeBooks(ArrayList<String> labels)
    {
        for (String labelElement : labels)
        {
            books.remove(labelElement);
        }
    }

    public int size()
    {
        return books.size();
    }

    public void addBook(Book book)
    {
        ArrayList<Book> booklist = new ArrayList<Book>(Arrays.asList(book));

        addBooks(booklist);
    }

    public void addBooks(ArrayList<Book> newBooks)
    {
        for (Book book : newBooks)
        {
            // Null books and books with an empty title are skipped.
            if (book != null && !book.title.equals(""))
            {
                // A book with a label already present replaces the earlier one.
                books.put(book.label, book);
            }
        }
    }

    private ArrayList<Book> sortBooks(HashMap<String, Book> booklist)
    {
        ArrayList<Book> sortedBooks = new ArrayList<>();

        if (booklist != null)
        {
            List<String> labels = new ArrayList<String>(books.keySet());
            // Sorting compares labels in upper case, so "abc" comes before "ABD".
            Collections.sort(labels, stringComparator);

            for (String label : labels)
            {
                sortedBooks.add(booklist.get(label));
            }
        }

        return sortedBooks;
    }

    public static Comparator<String> stringComparator = new Comparator<String>()
    {
        public int compare(String a, String b)
        {
            return a.toUpperCase().compareTo(b.toUpperCase());
        }
    };
}

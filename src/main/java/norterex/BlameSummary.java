package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Summary data about blame references:
 * <ul>
 *   <li> list of unique CommitInfo4 objects which are associated with the BlameItem objects in input.       
 *   <li> list of unique authors associated with commits which are associated with BlameItem objects in input. 
 *   <li> list of dates of commits associated with BlameItem objects in input 
 *   </ul>
 */

public final class BlameSummary {

    /**
     * Read once when the class loads, so later changes to the setting do not affect summaries.
     */
    private static final boolean  shortAuthors  = LicenseSettings.getBoolean( "blame.shortAuthors", true );
    private static final boolean  shortDates    = LicenseSettings.getBoolean( "blame.shortDates", true );
    /**
     * Shared by every summary. Each constructor call and each advanceSerial() takes the next
     * value, so serials start at 1 and never repeat within a run.
     */
    private static       long     idCounter     = 0l;

    private final BlameOrigin owner;      // source to blame within       

    /** Computes a {@link BlameSummary} for the given blame items. */

    public static
    BlameSummary summarize( @NotNull Collection input, @NotNull BlameOrigin owner, @NotNull DateFormat dateFormat ) {

        // A set, so a commit referenced by many blame items appears only once in the entries.
        Set               commits    = new HashSet();
        long              nowTime    = System.currentTimeMillis();
        int               dateWidth  = 0;

        // The first pass only measures the widest age label, so that labels built in the second
        // pass can share one width. Items without a block, source or date do not count toward the
        // width.
        for ( BlameItem item : (Collection<BlameItem>) input ) {

            CommitBlock   tb     = item.getBlock();
            if ( tb == null ) {
                continue;
            }
            BlameOrigin ts1    = tb.getSource();
            if ( ts1 == null ) {
                continue;
            }
            
            Date dt = ts1.getInfo().getDate();
            if ( dt == null ) {
                continue;
            }
            dateWidth = Math.max( dateWidth, formatAge( dt, dateFormat, nowTime ).length() );
        }
        
        // The summary must exist before the items add themselves to it.
        BlameSummary summary = new BlameSummary( owner );
        
        // Collect the commits (lines and its commits), authors (names abbreviated and unabbreviated), and dates (formatted and unformatted).
        
        input.forEach( (Consumer<BlameItem>) item -> item.addTo( summary ) );

        for ( BlameItem item : (Collection<BlameItem>) input ) {

            CommitInfo4   cmt  = item.getCommitInfo();
            if ( cmt == null ) {
                continue;
            }

            commits.add( cmt );
            String author = cmt.getAuthorName();
            if ( author != null ) {
                // The authors set holds the abbreviated names, so different authors with the same
                // initials collapse into one entry there. The map still keys by full name.
                String abbrAuthor = abbreviateAuthor( author );
                summary.authors.add( abbrAuthor );
                summary.authorAbbreviations.put( author, abbrAuthor );
            }
            Date d = cmt.getDate();
            if ( d != null ) {
                // Labels are padded with spaces to the width found in the first pass so that they
                // line up in columns.
                String dateLabel = StringUtil.pad( formatAge( d, dateFormat, nowTime ), dateWidth, 0, ' ' );
                summary.dateLabels.add( dateLabel );
                summary.dateLabelsByDate.put( d, dateLabel );
                // A longer label widens only the labels built after it in this loop. Labels
                // already added keep their width.
                dateWidth = Math.max( dateWidth, dateLabel.length() );
            }

        }
        
        summary.entries.addAll( commits );
        // Sorted by commit date. When either date is missing, the result of Comparators.compare is
        // negated, which decides whether undated commits come before or after dated ones.
        summary.entries.sort( (Comparator<CommitInfo4>) ( s1, s2 ) -> {
            Date d1 = s1.getDate();
            Date d2 = s2.getDate();
            if ( d1 == null || d2 == null ) {
                return -( Comparators.compare( (Object) d1, (Object) d2 ) );
            } else {
                return Comparators.compare( d1, d2 );
            }
        } );
        return summary;
    }

    /**
     * Has no owner, entries, authors or dates, but still takes a serial.
     */
    public static BlameSummary empty() {
        return new BlameSummary( null );
    }
    
    private final SortedSet         authors;
    private final SortedSet         dateLabels;
    private final List              entries;
    private final Map               authorAbbreviations;   // commit author -> short author
    private final Map               dateLabelsByDate;       // commit date -> date label
    
    /** Serial number, assigned on creation and renewed by {@link #advanceSerial()}. */
    private       long              serial;

    /** Build the summary data model. */
    private BlameSummary( @Nullable BlameOrigin owner ) {
        
        entries             = new ArrayList();
        authors             = new TreeSet();
        dateLabels          = new TreeSet();
        authorAbbreviations = new HashMap();
        dateLabelsByDate    = new HashMap();

        this.owner  = owner;
        serial      = ++idCounter;
    }

    /** The blame line entries. */
    public List getEntries() {
        return Collections.unmodifiableList( this.entries );
    }    
    
    /**
     * Returns all authors of the summarized commits.
     *
     * @return  The sorted, possibly abbreviated author names.
     */

    public Collection getAuthors() {
        return Collections.unmodifiableCollection( this.authors );
    }

    /** Short name of author (if not changed by settings it will be returned as is). */
    
    @Nullable
    public String getShortAuthor( @Nullable String author ) {
        // Returns null for a null author and for any name not seen by summarize. An empty summary
        // returns null for every name.
        return (String) authorAbbreviations.get( author );
    }

    /** True if there are authors in the summary. */
    
    public boolean hasAuthors() {
        return !authors.isEmpty();
    }


    /** Formatted date labels for all commits (sorted by label). */
    
    public Collection getDateLabels() {
        return Collections.unmodifiableCollection( this.dateLabels );
    }

    /** Formatted date label for given date. */
    
    @Nullable
    public String getDateLabel( @Nullable Date date ) {
        // Looks up by Date equality, so only the exact millisecond of a summarized commit matches.
        // Any other date gives null.
        return (String) dateLabelsByDate.get( date );
    }

    /** True if there are formatted date labels for the summarized commits. */
    
    public boolean hasDateLabels() {
        return !dateLabels.isEmpty();
    }

    /** Returns the source this summary was built for. */
    
    @Nullable
    public BlameOrigin getOwner() {
        return owner;
    }

    /**
     * @return  The serial number assigned on creation or by {@link #advanceSerial()}.
     */
    public long getSerial() {
        return serial;
    }

    /**
     * Gives this summary a fresh serial from the shared counter, newer than any serial issued
     * before.
     */
    void advanceSerial() {
        serial = ++idCounter;
    }

    /**
     * Abbreviates a given author name to a shorter, more readable string, based
     * on the current settings.
     */
    @NotNull
    private static String abbreviateAuthor( @NotNull String author ) {

        // With abbreviation off, the full name is used unchanged.
        if ( !shortAuthors ) {
            return author;
        }

        // Abbreviate the name to its initials, so that "John Doe" => "JD".

        List parts = StringUtil.split( author, " .", false );

        // A single-part name is returned as is, without upper-casing, for example "alice" stays
        // "alice".
        if ( parts.size() == 1 ) {
            return (String)parts.getFirst();
       }

        StringBuilder sb = new StringBuilder();

        for ( String part : (List<String>) parts ) {
            if ( part.isEmpty() ) {
                continue;
            }

            // Parts that do not start with a letter or digit add nothing. A name made only of such
            // parts becomes an empty string.
            if ( Character.isLetterOrDigit( part.charAt( 0 ) ) ) {
                sb.append( Character.toUpperCase( part.charAt( 0 ) ) );
            }
        }

        return sb.toString();
    }

    /**
     * Prepares a string that describes the age of a given date, for instance
     * "10d", "5Y" or "2m".
     */

    private static String formatAge( Date date, DateFormat dateFormat, long nowTime ) {

        // With short dates off, the full formatted date is used, and nowTime is ignored.
        if ( !shortDates ) {
            return dateFormat.format( date );
        }

        long diff = nowTime - date.getTime();
        
        String prefix = "";
        // Dates in the future keep their magnitude and get a leading "-".
        if ( diff < 0 ) {
            prefix = "-";
            diff *= -1;
        }

        // Break the difference down into the largest unit that is not zero.

        diff /= 1000;
        // Each division truncates. For example, 90 minutes is 5,400,000 ms, then 5400 s, then 90
        // min, then 1 h, giving "1h". A date less than a second away gives "0s".
        long seconds = diff;
        diff /= 60l;

        if ( diff == 0 ) {
            return prefix + seconds + "s";
        }
        long minutes = diff;
        diff /= 60l;

        if ( diff == 0 ) {
            return prefix + minutes + "m";
        }
        long hours = diff;
        diff /= 24l;

        if ( diff == 0 ) {
            return prefix + hours + "h";
        }
        long days = diff;
        // A year counts as 365 days, so 364 days gives "364d" and 400 days gives "1Y".
        diff /= 365l;

        if ( diff == 0 ) {
            return prefix + days + "d";
        }
        long years = diff;
        return prefix + years + "Y";
    }

}

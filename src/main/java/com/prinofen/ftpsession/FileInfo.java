package com.prinofen.ftpsession;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.StringTokenizer;

/*
// name Directory
// line 1553170305.component
// line -1069524.pcd
	
// name Unix
// line drwxrwxrwx   2 owner    bldprod     8192 Jul 16 1999 104483.checkin
// line drwxrwxrwx   2 owner    bldprod     8192 Dec  5 1999  66389.component
// line -rw-rw-rw-   1 ftpd     other    10023621 Jul 10 09:38 ffp
*/
public class FileInfo
{
	/**
	 * Type codes kept in m_type. The field defaults to 0, so an entry counts as FILE unless
	 * parsing or the constructor marks it DIRECTORY.
	 */
	static final int FILE = 0;
	static final int DIRECTORY = 1;

	private Date	m_date;			// date
	private int		m_type;			// 0 = FILE, 1 = DIRECTORY
	private String	m_name;			// name
	private int		m_size;			// size
	private int		m_version;		// version number
	
	
	/*
	** Constructor
	*/

	public FileInfo( Date date, int type, int version, int size, String name )
	{
		this.setDate( date );
		this.setType( type );
		this.setVersion( version );
		this.setSize( size );
		this.setName( name );
	}

	/*
	** Constructor, by parsing a string
	** (either Windows NT directory format, or UNIX directory format)
	*/

	public FileInfo( String line )
	{
		String word = null;
		StringTokenizer tok = new StringTokenizer( line );

		if (tok.hasMoreElements() )
			word = tok.nextToken();
		
			// windows format starts with either 0 or 1 (date number)
		if ( word != null && ( word.charAt(0) == '0' || word.charAt(0) == '1' ) )
			this.parseWindowsFormat( line );
			
			// unix format starts with either d-r (type of file)
		else 
			this.parseUnixFormat( line );
	}

	/*
	** Parse Windows NT format
	*/

	private void parseWindowsFormat( String line )
	{
		String word = null;
		String date = null;
		String time = null;
		StringTokenizer tok = new StringTokenizer( line );
	
		// date and time
		if (tok.hasMoreElements() )
			date = tok.nextToken();
		if (tok.hasMoreElements() )
			time = tok.nextToken();

		try
		{
			// The date and time tokens are joined with one space and parsed with the default
			// locale's date-time format. On a ParseException, m_date stays null.
			Date date2 = DateFormat.getDateTimeInstance().parse( 
				new StringBuffer( String.valueOf( date ) ).append( " " ).append( time ).toString() );
			this.setDate( date2 );
		}
		catch( ParseException e )
		{
		}
			
		// size or directory
		if (tok.hasMoreElements() )
		{
			word = tok.nextToken();
			// A size token that is not an integer marks the entry as a directory, and its size
			// stays 0.
			try {
				this.setSize( Integer.parseInt(word) );
			}
			catch( NumberFormatException e )
			{
				this.setType( DIRECTORY );
			}
		}
		
		// name
		if (tok.hasMoreElements() )
		{
			// nextToken("") sets the delimiter set to empty, so it returns the rest of the line
			// with any embedded spaces. Only the single separating space in front is removed.
			word = tok.nextToken( "" );
			if( word.charAt(0) == ' ' )
				word = word.substring(1);
			this.setName( word );
		}
	}
	
	/*
	** Parse UNIX format
	*/

	private void parseUnixFormat( String line )
	{
		String word = null;
		StringTokenizer tok = new StringTokenizer( line );
	
		// type
		if ( tok.hasMoreElements() )
		{
			// Only a leading 'd' sets DIRECTORY. Any other type character leaves the entry as
			// FILE.
			word = tok.nextToken();
			if( word.charAt(0) == 'd' )
				this.setType( DIRECTORY );
		}
			
		// version
		if ( tok.hasMoreElements() )
			this.setVersion( Integer.parseInt( tok.nextToken() ) );

		// username and group
		for ( int i = 0; i < 2 && tok.hasMoreElements(); i++ )
			word = tok.nextToken();

		// size
		if ( tok.hasMoreElements() )
		{
			word = tok.nextToken();
			// For directories this token is not parsed, so their size stays 0.
			if ( !this.isDirectory() )
				this.setSize( Integer.parseInt(word) );
		}
		
		// date (month, day, time or year)
		for ( int i = 0; i < 3 && tok.hasMoreElements(); i++ )
			word = tok.nextToken();

		// name (rest of the line)
		if ( tok.hasMoreElements() )
		{
			word = tok.nextToken("");
			if( word.charAt(0) == ' ' )
				word = word.substring(1);
			this.setName( word );
		}
	}
	
	
	/*
 	** Accessors
	*/ 
	
	public Date getDate() {
		return m_date;
	}

	public String getName() {
		return m_name;
	}

	private int getType() {
		return m_type;
	}

	public int getSize() {
		return m_size;
	}

	public int getVersion() {
		return m_version;
	}

	private void setDate( Date date ) {
		this.m_date = date;
	}

	private void setType( int type ) {
		this.m_type = type;
	}

	/**
	 * Copies the text. A null name throws NullPointerException.
	 */
	private void setName( String name ) {
		m_name = new String(name);
	}

	private void setSize( int size ) {
		this.m_size = size;
	}

	private void setVersion( int version ) {
		this.m_version = version;
	}
	
	public boolean isDirectory() {
		return (m_type == DIRECTORY)? true: false;
	}
 
	/**
	 * Directories render as "DIR name" and files as "size name", e.g. "10023621 ffp".
	 */
	public String toString() {
		if( this.isDirectory() )
		{
			// (don't show the size)
			return new StringBuffer("DIR ").append(this.getName()).toString();		
		}
		else
		{
			// size    name
			return new StringBuffer( String.valueOf( this.getSize() ) ).append(" ").append( this.getName() ).toString();
		}
	}
}

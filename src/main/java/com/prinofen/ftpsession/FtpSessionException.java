/*
 * Builds an FCSException whose message is either looked up in a ResourceBundle under the id's
 * decimal string or given directly.
 */
package com.prinofen.ftpsession;

import com.prinofen.util.FCSException;

import java.util.ResourceBundle;

public class FtpSessionException extends FCSException
{
	FtpSessionException( int id, ResourceBundle rb )
	{
		super( id, rb.getString( Integer.toString( id ) ) );
	}

	FtpSessionException( int id, ResourceBundle rb, String add_text )
	{
		// Appends ": " and add_text after the message looked up for this id.
		super( id, new StringBuffer( String.valueOf( rb.getString( Integer.toString( id ) ) ) ).append( ": " ).append( add_text ).toString() );
	}

	FtpSessionException(int id, String text)
	{
		super(id, text);
	}
}

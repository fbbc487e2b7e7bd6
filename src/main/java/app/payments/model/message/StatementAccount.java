/*
 * Serializable message record with sender, subject, body, a star flag and an attachment list that
 * setAttachments replaces whole.
 */
package app.payments.model.message;

import java.io.Serializable;
import java.util.ArrayList;

public class StatementAccount implements Serializable{
	
    public String sender;
    public String subject;
    public String body;
    public ArrayList<Attachment> attachments;
    public boolean starred;

    public void setAttachments(ArrayList<Attachment> p_attachments){
        attachments = p_attachments;
    }

}

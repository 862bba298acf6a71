/*
 * Holds one submission record: a key, an upload date, a sync flag, the report JSON, the form
 * answers flattened to a string, and the uploadedSB, pdf and server-response strings. The fields
 * are public and each one also has a plain getter and setter, so callers may use either. The full
 * constructor is the only place where a value is derived: the answers come from
 * VectorString.toString().
 */
package alpha.xtractorxm360.android.android.models;

import alpha.xtractorxm360.android.android.services.VectorString;

import java.util.Date;

public class SubmissionLog
{
    public String pKey;
    public Date dateUploaded;
    public boolean isSynced;
    public String reportJson;
    public String answers;
    public String uploadedSB;
    public  String pdf;
    public String serverResponse;

    /**
     * The answers are stored as formAnswers.toString(). A null formAnswers gives an empty string,
     * so after this constructor answers is never null.
     */
    public SubmissionLog(String key, Date date, boolean sync, String json, VectorString formAnswers, String uploadedSB, String pdf, String serverResponse)
    {
        pKey = key;
        this.dateUploaded = date;
        isSynced = sync;
        reportJson = json;
        if (formAnswers != null)
        {
            answers = formAnswers.toString();
        }
        else
        {
            answers = "";
        }
        this.uploadedSB = uploadedSB;
        this.pdf = pdf;
        this.serverResponse = serverResponse;
    }

    /**
     * Leaves every field at its default: the strings and the date are null and isSynced is false.
     * Unlike the full constructor, this one leaves answers null.
     */
    public SubmissionLog()
    {
    }

    public String getServerResponse() {
        return serverResponse;
    }

    public void setServerResponse(String serverResponse) {
        this.serverResponse = serverResponse;
    }

    public String getpKey()
    {
        return pKey;
    }

    public void setpKey(String key)
    {
        this.pKey = key;
    }

    public Date getDateUploaded()
    {
        return dateUploaded;
    }

    public void setDateUploaded(Date date)
    {
        this.dateUploaded = date;
    }

    public boolean isSynced()
    {
        return isSynced;
    }

    public void setSynced(boolean isSynced)
    {
        this.isSynced = isSynced;
    }

    public String getReportJson()
    {
        return reportJson;
    }

    public void setReportJson(String json)
    {
        this.reportJson = json;
    }

    public String getAnswers()
    {
        return this.answers;
    }

    public void  setAnswers(String answers)
    {
        this.answers = answers;
    }

    public String getUploadedSB() {
        return uploadedSB;
    }

    public void setUploadedSB(String uploadedSB)
    {
        this.uploadedSB = uploadedSB;
    }

    public String getPdf()
    {
        return pdf;
    }

    public void setPdf(String pdf)
    {
        this.pdf = pdf;
    }
}

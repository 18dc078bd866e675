/*
 * Pairs a token string with an integer envelope ID; the constructor sets both, and setters can
 * replace either.
 */
package PayUtils;

public class SaveOrderForm_data {

	private String token;
	private int envelopeID;
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getEnvelopeID() {
		return envelopeID;
	}
	public void setEnvelopeID(int envelopeID) {
		this.envelopeID = envelopeID;
	}
	/**
	 * No checks are made, so whatever is passed is stored as is.
	 */
	public SaveOrderForm_data(String token, int envelopeID) {

		this.token = token;
		this.envelopeID = envelopeID;
	}

}

package si.quatelor.naturequest.model;

/**
 * Plain holder for one answer text; both fields are public and unchecked.
 */
public class Answer {

	// flag, ce je odgovor pravilen ali ne.
	public boolean correct;
	public String answer;
}

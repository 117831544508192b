/*
 * Groups a query's hits in the order addHit receives them. getHitList returns the field itself, so
 * callers see later additions and can change the list.
 */
package parser;

import java.util.ArrayList;

/**
 * one query of a pairwise BLAST report
 */
public class BlastFullQuery {

	private String queryID;
	private int queryIndex;
	private int queryLength;
	/**
	 * lambda and K are kept as float, narrower than the double used for HSP scores.
	 */
	private float lambda;
	private float k;
	private ArrayList<BlastFullHit> hitList = new ArrayList<BlastFullHit>();

	public String getQueryID() {
		return queryID;
	}

	public void setQueryID(String queryID) {
		this.queryID = queryID;
	}

	public void setQueryIndex(int queryIndex) {
		this.queryIndex = queryIndex;
	}

	public void setQueryLength(int queryLength) {
		this.queryLength = queryLength;
	}

	public void setLambda(float lambda) {
		this.lambda = lambda;
	}

	public void setK(float k) {
		this.k = k;
	}

	public void addHit(BlastFullHit hit) {
		hitList.add(hit);
	}

	public ArrayList<BlastFullHit> getHitList() {
		return hitList;
	}
}

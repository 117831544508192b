/*
 * Turns BLAST search results into per-query collections of hits, either by running the search
 * through a BlastPlusWrapper or by reading saved output. executeSimple sends the setter-held
 * fields to the wrapper and reads its commented tabular output, and the static parseSimple
 * overloads read that same tabular layout from a file or Reader. parse, parseFull and parseText
 * walk the pairwise text report line by line, building a query, then its hits, then each hit's
 * HSPs. They pass each HSP's collected alignment lines to a setCoordinates or
 * setCoordinatesWithSeq helper for positions and, optionally, aligned sequences. Every
 * Reader-taking parser closes the Reader it is given.
 */
package parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import wrapper.BlastPlusWrapper;

public class BlastParser {

	// Matches an alignment line: id, start position, sequence, end position
	private static Pattern COORDINATES_PATTERN = Pattern.compile("(Query|Sbjct):?\\s+(\\d+)\\s+.+\\s+(\\d+)");
	/**
	 * Passed unchanged as the first BlastPlusWrapper constructor argument by executeSimple; 0
	 * until setTask_type is called.
	 */
	private int task_type = 0;
	private String dbFileName = null;
	/**
	 * Both file names are handed to the wrapper even when still null; nothing here checks them.
	 */
	private String inFileName = null; 
	/**
	 * Only a non-null path is forwarded, so leaving this null keeps whatever path the wrapper uses
	 * by itself.
	 */
	private String programPath = null;  
	/**
	 * Forwarded as the thread count only when above 1; a value of 1 or less never reaches the
	 * wrapper.
	 */
	private int noCore = 4;
	/**
	 * Always forwarded through setFilterEvalue; defaults to 10.
	 */
	private double evalue = 10;
	/**
	 * Forwarded through setNumDescriptions only when positive, so the default -1, or 0, leaves the
	 * wrapper's hit limit untouched.
	 */
	private int numHits = -1;
	
	public int getNumHits() {
		return numHits;
	}

	public void setNumHits(int numHits) {
		this.numHits = numHits;
	}

	public void setTask_type(int task_type) {
		this.task_type = task_type;
	}

	public void setDbFileName(String dbFileName) {
		this.dbFileName = dbFileName;
	}

	public void setInFileName(String inFileName) {
		this.inFileName = inFileName;
	}

	public void setProgramPath(String programPath) {
		this.programPath = programPath;
	}

	public void setNoCore(int noCore) {
		this.noCore = noCore;
	}

	public void setEvalue(double evalue) {
		this.evalue = evalue;
	}

	/**
	 * Runs the search and groups its tabular rows by query, giving one inner list per "# Query: "
	 * header in output order. Call the setters first, because every wrapper option is copied from
	 * the fields at this point.
	 */
	public ArrayList<ArrayList<BlastSimpleHit>> executeSimple() {
		ArrayList<ArrayList<BlastSimpleHit>> blastResult =  new ArrayList<ArrayList<BlastSimpleHit>>();
		ArrayList<BlastSimpleHit> oneQueryResult = new ArrayList<BlastSimpleHit>();
		// output format 7: tabular with comment lines
		BlastPlusWrapper blast = new BlastPlusWrapper(task_type, 7);
		if (programPath != null) {
			blast.setProgramPath(programPath) ;
		}
		if (noCore > 1) {
			blast.setCoreForMultiThread(noCore);
		}
		blast.setInFileName(inFileName);
		blast.setDbFileName(dbFileName);
		blast.setFilterEvalue(evalue);
		if (numHits > 0) {
			blast.setNumDescriptions(numHits);
		}
		// Rows are read straight from the running process, so parsing happens while the search is
		// still writing output.
		BufferedReader br = blast.executeToBufferedReader();
		try {
			String strLine = null;
			String queryDefinition = null;
			while ((strLine = br.readLine()) != null) {
				// The split runs before the line is classified, so comment lines are split too and
				// those pieces are simply ignored.
				String[] tmp = strLine.split("\t");
				if (strLine.startsWith("# Query: ")) {
					// A header seen while a query is already open finishes that query's list. The
					// first header only records its name because nothing has been gathered yet.
					if (queryDefinition != null) {
						blastResult.add(oneQueryResult);
						oneQueryResult = new ArrayList<BlastSimpleHit>();
					}
					queryDefinition = strLine.replaceAll("# Query: ", "");
				} else if (strLine.startsWith("#")) {
					continue;
				} else {
					// The query name comes from the last header rather than column 0, and columns
					// 1 to 11 fill the remaining fields. A data row with fewer than 12
					// tab-separated columns throws ArrayIndexOutOfBoundsException, which neither
					// catch handles.
					BlastSimpleHit bm8 = new BlastSimpleHit(queryDefinition, tmp[1], tmp[2],
							tmp[3], tmp[4], tmp[5], tmp[6], tmp[7], tmp[8], tmp[9], tmp[10], tmp[11]);
					oneQueryResult.add(bm8);
				}
			}
			// The final query is only pushed here, after the loop. Output with no rows and no
			// headers still yields a list holding one empty inner list.
			blastResult.add(oneQueryResult);
			blast.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return blastResult;
		}  finally {
			IOUtils.closeQuietly(br);
			// A return from finally overrides the try and catch results, so a nonzero process exit
			// status always yields null, even when rows were parsed.
			if (blast.getProcess().exitValue() != 0) {
				return null;
			}
		}
		return blastResult;
	}
	
	public static ArrayList<ArrayList<BlastSimpleHit>> parseSimple(String fileName) throws IOException {
		// The FileReader opened here is closed by the Reader overload in its finally block.
		return parseSimple(new FileReader(fileName));
	}
	
	/**
	 * Parses saved tabular output exactly as executeSimple does: "# Query: " lines start a group,
	 * other lines starting with # are skipped, and each data row becomes a BlastSimpleHit named
	 * after the last header. A NumberFormatException returns null, and the Reader is closed either
	 * way.
	 */
	public static ArrayList<ArrayList<BlastSimpleHit>> parseSimple(Reader in) throws IOException {
		ArrayList<ArrayList<BlastSimpleHit>> blastResult =  new ArrayList<ArrayList<BlastSimpleHit>>();
		ArrayList<BlastSimpleHit> oneQueryResult = new ArrayList<BlastSimpleHit>();
		BufferedReader br = new BufferedReader(in);
		try {
			String strLine = null;
			String queryDefinition = null;
			while ((strLine = br.readLine()) != null) {
				String[] tmp = strLine.split("\t");
				if (strLine.startsWith("# Query: ")) {
					if (queryDefinition != null) {
						blastResult.add(oneQueryResult);
						oneQueryResult = new ArrayList<BlastSimpleHit>();
					}
					queryDefinition = strLine.replaceAll("# Query: ", "");
				} else if (strLine.startsWith("#")) {
					continue;
				} else {
					BlastSimpleHit bm8 = new BlastSimpleHit(queryDefinition, tmp[1], tmp[2],
							tmp[3], tmp[4], tmp[5], tmp[6], tmp[7], tmp[8], tmp[9], tmp[10], tmp[11]);
					oneQueryResult.add(bm8);
				}
			}
			blastResult.add(oneQueryResult);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}  finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(in);
		}
		return blastResult;
	}
	
	/**
	 * Like the other Reader overload, but keeps at most numOfHit rows per query; -1 keeps them
	 * all. With numOfHit = 2 and five rows under one header, rows three to five are skipped.
	 */
	public static ArrayList<ArrayList<BlastSimpleHit>> parseSimple(Reader in, int numOfHit) throws IOException {
		ArrayList<ArrayList<BlastSimpleHit>> blastResult =  new ArrayList<ArrayList<BlastSimpleHit>>();
		ArrayList<BlastSimpleHit> oneQueryResult = new ArrayList<BlastSimpleHit>();
		BufferedReader br = new BufferedReader(in);
		try {
			String strLine = null;
			String queryDefinition = null;
			int sameQueryCount = 0;
			while ((strLine = br.readLine()) != null) {
				String[] tmp = strLine.split("\t");
				if (strLine.startsWith("# Query: ")) {
					if (queryDefinition != null) {
						blastResult.add(oneQueryResult);
						oneQueryResult = new ArrayList<BlastSimpleHit>();
						// The counter resets only when a header closes an earlier query, which is
						// the only point where a new group starts.
						sameQueryCount = 0;
					}
					queryDefinition = strLine.replaceAll("# Query: ", "");
				} else if (strLine.startsWith("#")) {
					continue;
				} else if (numOfHit != -1 && numOfHit <= sameQueryCount ) {
					continue;
				} else {
					// Unlike the overload above, the query name is taken from column 0 of the row
					// itself, not from the header text.
					BlastSimpleHit bm8 = new BlastSimpleHit(tmp[0], tmp[1], tmp[2],
							tmp[3], tmp[4], tmp[5], tmp[6], tmp[7], tmp[8], tmp[9], tmp[10], tmp[11]);
					oneQueryResult.add(bm8);
					sameQueryCount++;
				}
			}
			blastResult.add(oneQueryResult);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}  finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(in);
		}
		return blastResult;
	}
	
	public static ArrayList<BlastFullQuery> parse(String fileName) throws IOException {
		// The FileReader is closed by the two-argument parse.
		return parse(new FileReader(fileName));
	}
	
	public static ArrayList<BlastFullQuery> parse(Reader in) throws IOException {
		// Collects only coordinates, not aligned sequences.
		return parse(in, false);
	}
	
	/**
	 * Parses a pairwise text report into BlastFullQuery objects. The result is returned only if a
	 * line containing "Number of Sequences" or starting with "Matrix:" was met inside a query's
	 * section; otherwise the result is null. When parseSeq is true, the aligned query, hit and
	 * middle-line sequences are also stored on each HSP.
	 */
	public static ArrayList<BlastFullQuery> parse(Reader in, boolean parseSeq) throws IOException {
		boolean correctFile = false;
		ArrayList<BlastFullQuery> blastResult = new ArrayList<BlastFullQuery>();
		BufferedReader br = null;
		
		// An existing BufferedReader is used directly so that no extra buffering layer wraps it.
		if (in instanceof BufferedReader) {
			br = (BufferedReader)in; 
		} else {
			br = new BufferedReader(in);
		}
		// Lambda and K are read only from the first "Gapped" block met in the whole report, so
		// only the query being parsed at that point receives them.
		boolean parseLamdbaAndK = false;
		try {
			String line = br.readLine();
			// A first line not starting with "BLAST" rejects the input at once with null.
			if (!line.startsWith("BLAST")) {
				return null;
			}
			int queryIndex = 0;
			while  (line != null) {
				//Start query
				if (line.matches("^Query=.*$")) {
					BlastFullQuery query = new BlastFullQuery();
					queryIndex++;
					// Skipping 7 characters removes the "Query= " prefix.
					String tmpQueryDef = line.substring(7).trim();
					line = br.readLine();
					// At most one continuation line is joined to the query name; a name spanning
					// three lines would leave its third line to the loop below.
					if (!line.matches("^.*letters\\).*$")) {
						tmpQueryDef += " " + line.trim();
						line = br.readLine();
					}
					
					query.setQueryID(tmpQueryDef.trim());
					query.setQueryIndex(queryIndex);
					
					int numOfHit = 0;
					// Each pass handles one line of the current query's section. The hit branch
					// below consumes many lines itself and leaves line on the next unhandled one.
					while (line != null && !line.matches("^Query=.*$")) {
						
						//Query length
						if (line.matches("^.*letters\\).*$")) {
							// Older reports give the length as "(1,234 letters)"; removing every
							// non-digit turns that into 1234.
							query.setQueryLength(Integer.parseInt(line.replaceAll("[^0-9]", "")));
						
						} else if (line.matches("^Length=[0-9]*$")) {
							// The "Length=63" form also sets the query length, because this branch
							// runs before any hit has started.
							query.setQueryLength(Integer.parseInt(line.replace("Length=", "")));
							
						//Start hit
						} else if (line.matches("^>.*$")) {
							// Hits are ranked 1, 2, 3 in the order their ">" lines appear within
							// the query.
							numOfHit++;
							BlastFullHit hit = new BlastFullHit();
							hit.setRank(numOfHit);
							StringBuilder hitDefinition = new StringBuilder();
							
							// Gathers the definition until a line containing "Length=" or "Length
							// =". Each non-empty line loses its first character (the ">" on the
							// first line) and is added after a space.
							do {

								if (line.length() != 0) {
									hitDefinition.append(" " + line.substring(1).trim());
								}
								
								line = br.readLine();
								
							} while (!line.matches("^.*Length ?=.*$"));
							
							hit.setHitDef(hitDefinition.toString().trim());

							// The number follows "Length =" or "Length=", as the loop above accepts both.
							String hitLength = line.replaceFirst("^.*Length ?=", "").trim();
							hit.setLength(Integer.parseInt(hitLength));
							line = br.readLine();
							// HSP ranks restart at 1 for each hit.
							int numOfHsp = 0;
							
							//Start Hsp
							while (line != null && !line.matches("^>.*$")) {
								
								if (line.matches("^.*Score =.*$")) {
									
									BlastFullHsp hsp = new BlastFullHsp();
									numOfHsp++;

									// For "Score =  315 bits (806),  Expect = 4e-103": the bit
									// score is the text between "Score =" and "bits", giving 315.
									// The raw score runs from 6 characters past "bits" to 3
									// characters before "Expect", giving "806)", and dropping ")"
									// gives 806.
									String tmpBitscore = line.substring(line.indexOf("Score =") + 7, line.indexOf("bits")).trim();
									String tmpScore = line.substring(line.indexOf("bits") + 6 , line.indexOf("Expect") - 3).replace(")", "").trim();
									String tmpEvalue = line.substring(line.indexOf("Expect =") + 8).trim();
									
									// A trailing ", Method: ..." is cut off, so "5e-100, Method:
									// Composition-based stats." gives 5e-100.
									if (tmpEvalue.indexOf(",") != -1) {
										tmpEvalue = tmpEvalue.substring(0, tmpEvalue.indexOf(","));
									}
									// An E-value printed without a mantissa, such as "e-100",
									// becomes "1e-100" so that Double.parseDouble accepts it.
									if (tmpEvalue.startsWith("e")) {
										tmpEvalue = "1" + tmpEvalue;
									}
									
									hsp.setRank(numOfHsp);
									hsp.setBitScore(Double.parseDouble(tmpBitscore));
									hsp.setScore(Integer.parseInt(tmpScore));
									hsp.setEValue(Double.parseDouble(tmpEvalue));
									// The statistics line comes right after the Score line and is
									// parsed by fixed offsets from each label.
									line = br.readLine();
									
									String tmpIdentity = null;
									String tmpPositive = null;
									String tmpGap = null;
									
									int identityIndex = line.indexOf("Identities =");
									int positiveIndex = line.indexOf("Positives =");
									int gapIndex = line.indexOf("Gaps =");
				        
				        			if (identityIndex != -1) {
				        				// For "Identities =  221/241 (91%)", the text from 12
				        				// characters past the label up to the closing parenthesis
				        				// is "221/241 (91%)". That gives identity 221 and, from
				        				// the part before "(", an alignment length of 241.
				        				int identityEndIndex = line.indexOf(")", identityIndex) + 1;
				        				tmpIdentity = line.substring(identityIndex + 12, identityEndIndex).trim();
				        				if (tmpIdentity != null && tmpIdentity.indexOf("/") != -1) {
				        					String[] tmpArr = tmpIdentity.split("\\/");
				        					hsp.setIdentity(Integer.parseInt(tmpArr[0].trim()));
				        					if (tmpArr[1] != null && tmpArr[1].indexOf("(") != -1) {
				        						hsp.setAlignLength(Integer.parseInt(tmpArr[1].split("\\(")[0].trim()));
				        					}
				        				}
				        			}
				        			
				        			if (positiveIndex != -1) {
				        				int positiveEndIndex = line.indexOf(")", positiveIndex) + 1;
				        				// "Positives =" is 11 characters long, so the +12 offset
				        				// also skips the space after it. "222/241 (92%)" gives
				        				// 222.
				        				tmpPositive = line.substring(positiveIndex + 12, positiveEndIndex).trim();
				        				if (tmpPositive != null && tmpPositive.indexOf("/") != -1) {
				        					hsp.setPositive(Integer.parseInt(tmpPositive.split("\\/")[0].trim()));
				        				}
				        			}
				        			
				        			if (gapIndex != -1) {
				        				int gapEndIndex = line.indexOf(")", gapIndex) + 1;
				        				tmpGap = line.substring(gapIndex + 12, gapEndIndex).trim();
				        				if (tmpGap != null && tmpGap.indexOf("/") != -1) {
				        					hsp.setGaps(Integer.parseInt(tmpGap.split("\\/")[0].trim()));
				        				}
			    					}
				        			
									// Gaps are taken again from the text right after "Gaps =", so
									// " 2/241 (0%)" sets gaps to 2 whatever the block above
									// produced.
									if (line.matches("^.*Gaps =.*$")) {
				        				tmpIdentity = line.substring(line.indexOf("Identities =") + 12, line.indexOf("Gaps =") - 2);
				        				String tmpGapString = line.substring(line.indexOf("Gaps =") + 6);
				        				if (tmpGapString != null && tmpGapString.indexOf("/") != -1) {
				        					hsp.setGaps(Integer.parseInt(tmpGapString.split("\\/")[0].trim()));
				        				}
									} else {
										tmpIdentity = line.substring(line.indexOf("Identities =") + 12);
									}
									
									// An optional strand line follows the statistics for
									// nucleotide searches.
									line = br.readLine();

									if (line.matches("^.*Strand ?=.*$")) {
										
										// Spaces are removed first, so "Strand = Plus / Minus"
										// becomes "Plus/Minus", then "1/-1", giving query frame 1
										// and hit frame -1. Without a strand line, both frames
										// keep whatever BlastFullHsp starts with.
										String trimmed = line.replace(" ", "");
										String strandString = trimmed.substring(trimmed.indexOf("Strand=") + 7);
										String strandIntString = strandString.replace("Plus","1").replace("Minus","-1");
										
										if (strandIntString != null && strandIntString.indexOf("/") != -1) {
											String[] frameArray = strandIntString.split("\\/");
											hsp.setQueryFrame(Integer.parseInt(frameArray[0].trim()));
											hsp.setHitFrame(Integer.parseInt(frameArray[1].trim()));
										}
									}
									
									StringBuilder seqAndAlign = new StringBuilder();
									// Skips any lines between the statistics and the first
									// alignment row.
									while (line != null && !line.matches("Query:? .+")) {
										line = br.readLine();
									}
									
									if (line.matches("Query:? .+") ) {
										// Each alignment block is taken as four lines: the Query
										// row, the middle line, the Sbjct row and one more line.
										// The loop ends on the first line after a block that is
										// not a Query row.
										while (line != null && line.matches("Query:? .+")) {
											seqAndAlign.append(line + "\n");
											seqAndAlign.append(br.readLine() + "\n");
											seqAndAlign.append(br.readLine() + "\n");
											seqAndAlign.append(br.readLine());
											line = br.readLine();
											
											// A blank separator between blocks is skipped so that
											// the next Query row is tested.
											if (line.matches("\\s*")) {
												line = br.readLine();
											}
										}
										
										// Both helpers fill the query and hit start and end
										// positions; the WithSeq variant also stores the three
										// aligned strings.
										if (parseSeq) {
											setCoordinatesWithSeq(seqAndAlign, hsp);
										} else {
											setCoordinates(seqAndAlign, hsp);
										}
									}
									hit.addHsp(hsp);
								}
								
								
								// The alignment loop can stop on a new query or hit, which the
								// outer loops must handle without reading past it.
								if (line == null || line.matches("^Query=.*$") || line.matches("^>.*$")) {
									break;
								}
								// The alignment loop stops on the next HSP's Score line, which is kept
								if (line.matches("^.*Score =.*$")) {
									continue;
								}
								
								// These summary lines at the end of a report are what mark the
								// input as a complete report.
								if (line.matches(".*Number of Sequences.*$") || line.startsWith("Matrix:")) {
									correctFile = true;
								}
								
								// The line after "Gapped" is a header; the line after that holds
								// the numbers, for example "0.267 0.0410 0.140", giving lambda
								// 0.267 and K 0.041.
								if (!parseLamdbaAndK && line.trim().equals("Gapped")) {
									br.readLine();
									line = br.readLine();
									String[] values = line.trim().split("\\s+");
									query.setLambda(Float.parseFloat(values[0]));
									query.setK(Float.parseFloat(values[1]));
									parseLamdbaAndK = true;
								}
								
								
								line = br.readLine();
							}
							
							// Runs once all of this hit's HSPs have been added.
							hit.setAlignNumbers();
							query.addHit(hit);
						}
						
						if (line == null || line.matches("^Query=.*$")) {
							break;
						}
						
						// The hit loop already read the next ">" line, so the loop continues
						// without reading another line and that hit is not skipped.
						if (line.matches("^>.*$")) {
							continue;
						
						}
						
						if (line.matches(".*Number of Sequences.*$") || line.startsWith("Matrix:")) {
							correctFile = true;
						}
						
						line = br.readLine();
					}
					// A query is added even when it has no hits.
					blastResult.add(query);
				} else {
					line = br.readLine();
				}
				//End query
			}
			
		} finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(in);
		}
		
		
		// Even a report with parsed queries gives null unless a summary marker was found.
		if (correctFile) {
			return blastResult;
		} else {
			return null;
		}
		
	}
	
	public static ArrayList<BlastFullQuery> parseFull(String fileName) throws IOException {
		// Opens the file and parses without aligned sequences; the FileReader is closed by the
		// overload.
		return parseFull(new FileReader(fileName), false);
	}

	/**
	 * Same walk as parse, with two differences. The query name takes every continuation line until
	 * a "letters)" or "Length=" line. Hit definition lines are joined with no separator, losing
	 * only a leading ">". As in parse, the result is null unless a "Number of Sequences" or
	 * "Matrix:" line was seen.
	 */
	public static ArrayList<BlastFullQuery> parseFull(Reader in, boolean parseSeq) throws IOException {
		boolean correctFile = false;
		ArrayList<BlastFullQuery> blastResult = new ArrayList<>();
		BufferedReader br = null;
		if (in instanceof BufferedReader) {
			br = (BufferedReader)in; 
		} else {
			br = new BufferedReader(in);
		}
		boolean parseLamdbaAndK = false;
		try {
			String line = br.readLine();
			// A first line not starting with "BLAST" gives null right away.
			if (!line.startsWith("BLAST")) {
				return null;
			}
			int queryIndex = 0;
			while  (line != null) {
				//Start query
				if (line.matches("^Query=.*$")) {
					BlastFullQuery query = new BlastFullQuery();
					queryIndex++;
					String tmpQueryDef = line.substring(7).trim();
					line = br.readLine();
					// Keeps joining name lines with a space until the length line appears, so a
					// name wrapped over several lines is kept whole.
					while (!line.matches("^.*letters\\).*$")) {
						if (line.matches("^Length=[0-9]*$")) {
							break;
						}
						tmpQueryDef += " " + line.trim();
						line = br.readLine();
					}
					query.setQueryID(tmpQueryDef.trim());
					query.setQueryIndex(queryIndex);
					
					int numOfHit = 0;
					while (line != null && !line.matches("^Query=.*$")) {
						
						//Query length
						if (line.matches("^.*letters\\).*$")) {
							query.setQueryLength(Integer.parseInt(line.replaceAll("[^0-9]", "")));
						
						} else if (line.matches("^Length=[0-9]*$"))  {
							query.setQueryLength(Integer.parseInt(line.replace("Length=", "")));
							
						//Start hit
						} else if (line.matches("^>.*$")) {

							numOfHit++;
							BlastFullHit hit = new BlastFullHit();
							hit.setRank(numOfHit);
							StringBuilder hitDefinition = new StringBuilder();

							// Only a line that starts with ">" has its first character removed;
							// wrapped lines are added as they are, so any spaces they begin with
							// become the separator.
							do {

								if (line.length() != 0) {
									if (line.startsWith(">")) {
										line = line.substring(1);
									}
									hitDefinition.append(line);
								}
								
								line = br.readLine();
								
							} while (!line.matches("^.*Length ?=.*$"));

							hit.setHitDef(hitDefinition.toString().trim());

							// The number is read from after "Length=", the form BLAST+ prints, so
							// "Length=350" gives 350.
							String hitLength = line.substring(line.indexOf("Length=") + 7).trim();
							hit.setLength(Integer.parseInt(hitLength));
							line = br.readLine();
							int numOfHsp = 0;

							//Start Hsp
							while (line != null && !line.matches("^>.*$")) {

								if (line.matches("^.*Score =.*$")) {

									BlastFullHsp hsp = new BlastFullHsp();
									numOfHsp++;

									// Score, bit score and E-value come from the same fixed
									// offsets as in parse.
									String tmpBitscore = line.substring(line.indexOf("Score =") + 7, line.indexOf("bits")).trim();
									String tmpScore = line.substring(line.indexOf("bits") + 6 , line.indexOf("Expect") - 3).replace(")", "").trim();
									String tmpEvalue = line.substring(line.indexOf("Expect =") + 8).trim();
									
									if (tmpEvalue.indexOf(",") != -1) {
										tmpEvalue = tmpEvalue.substring(0, tmpEvalue.indexOf(","));
									}
									if (tmpEvalue.startsWith("e")) {
										tmpEvalue = "1" + tmpEvalue;
									}
									
									hsp.setRank(numOfHsp);
									hsp.setBitScore(Double.parseDouble(tmpBitscore));
									hsp.setScore(Integer.parseInt(tmpScore));
									hsp.setEValue(Double.parseDouble(tmpEvalue));
									line = br.readLine();
									
									String tmpIdentity = null;
									String tmpPositive = null;
									String tmpGap = null;
									
									// The identities, positives and gaps parsing matches parse,
									// offset for offset.
									int identityIndex = line.indexOf("Identities =");
									int positiveIndex = line.indexOf("Positives =");
									int gapIndex = line.indexOf("Gaps =");
				        
				        			if (identityIndex != -1) {
				        				int identityEndIndex = line.indexOf(")", identityIndex) + 1;
				        				tmpIdentity = line.substring(identityIndex + 12, identityEndIndex).trim();
				        				if (tmpIdentity != null && tmpIdentity.indexOf("/") != -1) {
				        					String[] tmpArr = tmpIdentity.split("\\/");
				        					hsp.setIdentity(Integer.parseInt(tmpArr[0].trim()));
				        					if (tmpArr[1] != null && tmpArr[1].indexOf("(") != -1) {
				        						hsp.setAlignLength(Integer.parseInt(tmpArr[1].split("\\(")[0].trim()));
				        					}
				        				}
				        			}
				        			
				        			if (positiveIndex != -1) {
				        				int positiveEndIndex = line.indexOf(")", positiveIndex) + 1;
				        				tmpPositive = line.substring(positiveIndex + 12, positiveEndIndex).trim();
				        				if (tmpPositive != null && tmpPositive.indexOf("/") != -1) {
				        					hsp.setPositive(Integer.parseInt(tmpPositive.split("\\/")[0].trim()));
				        				}
				        			}
				        			
				        			if (gapIndex != -1) {
				        				int gapEndIndex = line.indexOf(")", gapIndex) + 1;
				        				tmpGap = line.substring(gapIndex + 12, gapEndIndex).trim();
				        				if (tmpGap != null && tmpGap.indexOf("/") != -1) {
				        					hsp.setGaps(Integer.parseInt(tmpGap.split("\\/")[0].trim()));
				        				}
			    					}
				        			
									if (line.matches("^.*Gaps =.*$")) {
				        				tmpIdentity = line.substring(line.indexOf("Identities =") + 12, line.indexOf("Gaps =") - 2);
				        				String tmpGapString = line.substring(line.indexOf("Gaps =") + 6);
				        				if (tmpGapString != null && tmpGapString.indexOf("/") != -1) {
				        					hsp.setGaps(Integer.parseInt(tmpGapString.split("\\/")[0].trim()));
				        				}
									} else {
										tmpIdentity = line.substring(line.indexOf("Identities =") + 12);
									}
									
									line = br.readLine();

									// Strand words become frame numbers as in parse: Plus is 1 and
									// Minus is -1.
									if (line.matches("^.*Strand ?=.*$")) {
										
										String trimmed = line.replace(" ", "");
										String strandString = trimmed.substring(trimmed.indexOf("Strand=") + 7);
										String strandIntString = strandString.replace("Plus","1").replace("Minus","-1");
										
										if (strandIntString != null && strandIntString.indexOf("/") != -1) {
											String[] frameArray = strandIntString.split("\\/");
											hsp.setQueryFrame(Integer.parseInt(frameArray[0].trim()));
											hsp.setHitFrame(Integer.parseInt(frameArray[1].trim()));
										}
										
									}
									StringBuilder seqAndAlign = new StringBuilder();
									// Alignment blocks are collected four lines at a time, as in
									// parse.
									while (line != null && !line.matches("Query:? .+")) {
										line = br.readLine();
									}
									
									if (line.matches("Query:? .+") ) {
										while (line != null && line.matches("Query:? .+")) {
											seqAndAlign.append(line + "\n");
											seqAndAlign.append(br.readLine() + "\n");
											seqAndAlign.append(br.readLine() + "\n");
											seqAndAlign.append(br.readLine());
											line = br.readLine();
											
											if (line.matches("\\s*")) {
												line = br.readLine();
											}
										}
										
										if (parseSeq) {
											setCoordinatesWithSeq(seqAndAlign, hsp);
										} else {
											setCoordinates(seqAndAlign, hsp);
										}														
									}
									hit.addHsp(hsp);
								}
								
								if (line == null || line.matches("^Query=.*$") || line.matches("^>.*$")) {
									break;
								}
								// The alignment loop stops on the next HSP's Score line, which is kept
								if (line.matches("^.*Score =.*$")) {
									continue;
								}
								
								if (line.matches(".*Number of Sequences.*$") || line.startsWith("Matrix:")) {
									correctFile = true;
								}
								
								// Lambda and K are taken once per call, from the two numbers two
								// lines below "Gapped".
								if (!parseLamdbaAndK && line.trim().equals("Gapped")) {
									br.readLine();
									line = br.readLine();
									String[] values = line.trim().split("\\s+");
									query.setLambda(Float.parseFloat(values[0]));
									query.setK(Float.parseFloat(values[1]));
									parseLamdbaAndK = true;
								}
								
								line = br.readLine();
							}
							
							hit.setAlignNumbers();
							query.addHit(hit);
						}
						
						if (line == null || line.matches("^Query=.*$")) {
							break;
						}
						
						// A ">" line left by the hit loop starts the next hit on the next pass.
						if (line.matches("^>.*$")) {
							continue;
						
						}
						
						if (line.matches(".*Number of Sequences.*$") || line.startsWith("Matrix:")) {
							correctFile = true;
						}
						
						line = br.readLine();
					}
					blastResult.add(query);
				} else {
					line = br.readLine();
				}
				//End query
			}
			
		} finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(in);
		}
		
		// null signals that no summary marker was found, even if queries were parsed.
		if (correctFile) {
			return blastResult;
		} else {
			return null;
		}
		
	}

	public static ArrayList<BlastTextQuery> parseText(Reader in) throws IOException {
		// Parses without storing aligned sequences.
		return parseText(in, false);
	}
	
	/**
	 * Parses a pairwise text report into BlastTextQuery objects by setting their public fields
	 * directly. It does not check for a "BLAST" first line or require a summary marker. Instead it
	 * returns null as soon as a "Number of Sequences" line appears, except on a line that also
	 * says "No hits found". A report containing that summary line therefore gives null.
	 */
	public static ArrayList<BlastTextQuery> parseText(Reader in,
			boolean parseSeq) throws IOException {
		ArrayList<BlastTextQuery> blastResult = new ArrayList<>();
		// The Reader is always wrapped here, even if it is already buffered.
		BufferedReader br = new BufferedReader(in);
		try {
			String line = br.readLine();
			int queryIndex = 0;
			
			while (line != null) {
				if (line.matches("^Query=.*$")) {
					BlastTextQuery query = new BlastTextQuery();
					queryIndex++;
					String sQueryDef = line.substring(7).trim();
					// Queries are numbered from 1 in the order they appear.
					query.query_num  = queryIndex;
					line = br.readLine();
					if (!line.matches("^.*letters\\).*$")) {
						sQueryDef += " " + line.trim();
						line = br.readLine();
					}
					query.query_def = sQueryDef;
					int nNumOfHits = 0;
					while (line != null && !line.matches("^Query=.*$")) {
						if (line.matches("^.*letters\\).*$")) {
							//Query= SI:MASAEKGGAVDMTGEMDFRRLLENALFQLAVRFRKKTILTEEEVRKLASKLPPDRKEIVKLLL:
							//(63 letters)
							String[] saTmp = line.trim().split("\\s");
							// The first token, for example "(1,234", loses its parenthesis and
							// comma, giving 1234.
							String sQueryLength = saTmp[0].substring(1).replace(",", "");
							query.query_len = Integer.parseInt(sQueryLength);
						} else if (line.matches("^Length=[0-9]*$")) {
							String sQueryLength = line.replace("Length=", "");
							query.query_len = Integer.parseInt(sQueryLength);
						}
						else if (line.matches("^>.*$")) {
							// Hits are ranked from 1 within each query.
							BlastTextHit hit = new BlastTextHit();
							nNumOfHits++;
							hit.rank = nNumOfHits;
							StringBuilder sbHitDef = new StringBuilder();

							// The leading ">" is removed with a regex, and wrapped definition
							// lines are joined with no separator.
							do {
								if (line.length() != 0) {
									if (line.startsWith(">")) {
										line = line.replaceFirst("^>", "");
									}
									sbHitDef.append(line);
								}
								
								line = br.readLine();
							} while (!line.matches("^.*Length ?=.*$"));
							
							// The number after either "Length=" or "Length =" is used, so "Length
							// = 350" and "Length=350" both give 350.
							String sHitLength = line.replaceFirst("^.*Length ?=", "").trim();
							
							hit.definition = sbHitDef.toString().trim();
							hit.length = Integer.parseInt(sHitLength);
							line = br.readLine();
							int nNumOfHsp = 0;
							while (line != null && !line.matches("^>.*$")) {
								if (line.matches("^.*Score =.*$")) {
									BlastTextHsp hsp = new BlastTextHsp();
									nNumOfHsp++;
									//Score =  315 bits (806),  Expect = 4e-103
		        					//Score =  326 bits (835),  Expect = 5e-100, Method: Composition-based stats.
		        					
									String sBitScore = line.substring(line.indexOf("Score =") + 7, line.indexOf("bits")).trim();
		        					String sHspScore = line.substring(line.indexOf("bits") + 6 , line.indexOf("Expect") - 3).replace(")", "").trim();
		        					//Expect = 4e-103
		        					
		        					String sEValue = line.substring(line.indexOf("Expect =") + 8).trim();
		        					if (sEValue.indexOf(",") != -1) {
		        							sEValue = sEValue.substring(0, sEValue.indexOf(","));
			      					}
		        					if (sEValue.startsWith("e")) {
		        						sEValue = "1" + sEValue;
		        					}
		        					
		        					hsp.rank = nNumOfHsp;
									hsp.bit_score = Double.parseDouble(sBitScore);
									hsp.score = Integer.parseInt(sHspScore);
									hsp.evalue = Double.parseDouble(sEValue);
									// The statistics line comes next; identity, alignment length,
									// positives and gaps are read as in parse.
									line = br.readLine();
									
			        				String sTmpIdentity = null;
			        				String sTmpPositive = null;
			        				String sTmpGap = null;

			        				int identityIndex = line.indexOf("Identities =");
		      			       		int positiveIndex = line.indexOf("Positives =");
		      			       		int gapIndex = line.indexOf("Gaps =");
         
		      			       		if (identityIndex != -1) {
		      			       			int identityEndIndex = line.indexOf(")", identityIndex) + 1;
		      			       			sTmpIdentity = line.substring(identityIndex + 12, identityEndIndex).trim();
		      			       			if (sTmpIdentity != null && sTmpIdentity.indexOf("/") != -1) {
		      			       				String[] saTmp = sTmpIdentity.split("\\/");
		      			       				hsp.identity = Integer.parseInt(saTmp[0].trim());
		      			       				if (saTmp[1] != null && saTmp[1].indexOf("(") != -1) {
		      			       					hsp.align_len = Integer.parseInt(saTmp[1].split("\\(")[0].trim());
		      			       				}
		      			       			}
		      			       		}
		      			       		
		      			       		if (positiveIndex != -1) {
		      			       			int positiveEndIndex = line.indexOf(")", positiveIndex) + 1;
		      			       			sTmpPositive = line.substring(positiveIndex + 12, positiveEndIndex).trim();
		      			       			if (sTmpPositive != null && sTmpPositive.indexOf("/") != -1) {
		      			       				hsp.positive = Integer.parseInt(sTmpPositive.split("\\/")[0].trim());
		      			       			}
		      			       		}
		      			       		
		      			       		if (gapIndex != -1) {
		      			       			int gapEndIndex = line.indexOf(")", gapIndex) + 1;
		      			       			sTmpGap = line.substring(gapIndex + 12, gapEndIndex).trim();
		      			       			if (sTmpGap != null && sTmpGap.indexOf("/") != -1) {
		      			       				hsp.gaps = Integer.parseInt(sTmpGap.split("\\/")[0].trim());
		      			       			}
			       					}
		      			       		
			       					if (line.matches("^.*Gaps =.*$")) {
			       						sTmpIdentity = line.substring(line.indexOf("Identities =") + 12, line.indexOf("Gaps =") - 2);
				        				String sTmpGaps = line.substring(line.indexOf("Gaps =") + 6);
				        				if (sTmpGaps != null && sTmpGaps.indexOf("/") != -1) {
				        					hsp.gaps = Integer.parseInt(sTmpGaps.split("\\/")[0].trim());
				        				}	        									
			        				} else {
			        					sTmpIdentity = line.substring(line.indexOf("Identities =") + 12);
			        				}
			        				//Identities =  221/241 (91%), Positives = 222/241 (92%), Gaps = 2/241 (0%)
			        				line = br.readLine();
			        				
			        				//Strand=Plus/Plus
				        			if (line.matches("^.*Strand ?=.*$")) {
				        				String trimed = line.replace(" ", "");
				        				String sTmpStrand = trimed.substring(trimed.indexOf("Strand=") + 7);
				        				String sRePlaced = sTmpStrand.replace("Plus","1").replace("Minus","-1");
				        				if (sRePlaced != null && sRePlaced.indexOf("/") != -1) {
				        					String[] saFrames = sRePlaced.split("\\/");
				        					hsp.query_frame = Integer.parseInt(saFrames[0].trim());
				        					hsp.hit_frame = Integer.parseInt(saFrames[1].trim());
				        				}	        												        			
			        				}
			        				
			        				StringBuilder builder = new StringBuilder();			        				
			        				// Skips to the first alignment row and then collects four-line
			        				// blocks until a non-Query line appears.
			        				while (line != null && !line.matches("Query:? .+")) {
			        					line = br.readLine();
			        				}
			        				
			        				if (line.matches("Query:? .+") ) {
			        					while (line != null && line.matches("Query:? .+")) {
			        						builder.append(line+"\n");
			        						builder.append(br.readLine()+"\n");
			        						builder.append(br.readLine()+"\n");
			        						builder.append(br.readLine());
			        						line = br.readLine();
			        						if (line.matches("\\s*")) {
			        							line = br.readLine();
			        						}
			        					}		        					
			        					if (parseSeq) {
			        						BlastParser.setCoordinatesWithSeq(builder, hsp);
			        					} else {
			        						BlastParser.setCoordinates(builder, hsp);
			        					}
			        				}
			        				hit.hspList.add(hsp);				        				
								}
								// The next query or hit ends this hit; its line is left for the
								// outer loops.
								if (line == null || line.matches("^Query=.*$") || line.matches("^>.*$")) {
									break;
								}

								// A summary line reached inside a hit's section makes the whole
								// call return null.
								if (line.matches("^.*Number of Sequences.*$")) {
      			            		return null;
      			            	} else if (line.matches("^.*Score =.*$")) {
      			            		// A Score line means another HSP of the same hit, so it is
      			            		// handled on the next pass without reading further.
      			            		continue;

      			            	}								
								line = br.readLine();
							}
							
      			            hit.setAlignNumbers();
      			            query.blastHitList.add(hit);
							
						} else {
							// Outside any hit, the same summary line also returns null, except on
							// a line that also says "No hits found".
							if (!line.matches("^.*No hits found.*$") && line.matches("^.*Number of Sequences.*$")) {
								return null;
							}
						}
						
						if (line == null || line.matches("^Query=.*$")) {
							break;
						}
						
						// The next hit's ">" line was already read by the hit loop and is
						// processed on the next pass.
						if (line.matches("^>.*$")) {
							continue;
						}
						line = br.readLine();
					}
					blastResult.add(query);
				} else {
					line = br.readLine();
				}
			}			
		} finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(in);
		}
		// An input with no "Query=" line gives an empty list, not null.
		return blastResult;
	}

	/**
	 * Fills start and end positions from the collected alignment rows by taking the smallest and
	 * largest numbers seen on Query rows and on Sbjct rows. Rows not matching COORDINATES_PATTERN,
	 * such as middle lines and blanks, are ignored.
	 */
	private static void setCoordinates(StringBuilder sCoordiLine,
			BlastTextHsp bsh) throws IOException {
		// 0 means no position seen yet, so the first number always replaces it.
		int queryA = 0, queryZ = 0, subjectA = 0, subjectZ = 0;

		BufferedReader reader = new BufferedReader(new StringReader(sCoordiLine.toString()));
		String line = reader.readLine();
		while(line != null) {
			Matcher m = COORDINATES_PATTERN.matcher(line);
			if (m.matches()) {
				String id = m.group(1);
				// Group 2 is the number before the sequence and group 3 the last number on the
				// row; both count toward the range whichever is larger.
				int[] positions = {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};

				if(id.equals("Query")) {
					for (int position : positions) {
						if (queryA == 0 || queryA > position) queryA = position;
						if (queryZ < position) queryZ = position;
						queryZ = position;
					}
				} else if(id.equals("Sbjct")) {
					for (int position : positions) {
						if (subjectA == 0 || subjectA > position) subjectA = position;
						if (subjectZ < position) subjectZ = position;
					}
				} else {
					System.out.println("Error:" + id);
				}
			}
			line = reader.readLine();
		}

		bsh.query_from = queryA;
		bsh.query_to = queryZ;
		// Only a hit frame of exactly 1 keeps the hit range ascending. Any other value stores the
		// larger position in hit_from, so for Sbjct rows 1067 to 1008 and 209 to 170 the range
		// becomes from 1067 to 170.
		if (bsh != null && bsh.hit_frame == 1) {
			bsh.hit_from = subjectA;
			bsh.hit_to = subjectZ;
		} else {
			bsh.hit_from = subjectZ;
			bsh.hit_to = subjectA;
		}
	}

	/**
	 * Like setCoordinates, but also joins each Query and Sbjct row's sequence and the matching
	 * middle lines into a BlastTextHspSeq attached to the HSP. For the rows shown below, the query
	 * range is 207 to 1127 and the subject range is 170 to 1067.
	 */
	private static void setCoordinatesWithSeq(StringBuilder sCoordiLine,
			BlastTextHsp bsh) throws IOException {
		//Query: 1068    ASSLARSFAASFAASAVPFPLPLPSRLRLFDLVDVFGFGDAFAADDPFMFLSSRSPPKR 1127
		//              ASSL RSFA+SF+A+AV +P+P+R R FDLVDVFGFGDAFAADDPF+ SSRS P+R
		//Sbjct: 1067   ASSLFRSFAASFSAAAVXYPIPFPIRPRFFDLVDVFGFGDAFAADDPFIXSSRSSPRR 1008
		//
		//Query: 207    SSFRIQEDPESDAHGPAILPRETRISSSMEEIVELSYLLE 247
		//              SSFR++E  ES   GPAI+PRE R+SSSME+I +LSYLLE
		//Sbjct: 209    SSFRVEEGAESGGPGPAIVPREARVSSSMEDITQLSYLLE 170
		int queryA = 0, queryZ = 0, subjectA = 0, subjectZ = 0;
		BlastTextHspSeq bshseq = new BlastTextHspSeq();
		StringBuilder queryHspSeq = new StringBuilder();
		StringBuilder hitHspSeq = new StringBuilder();
		StringBuilder matchLine = new StringBuilder();
		BufferedReader br = new BufferedReader(new StringReader(sCoordiLine.toString()));

		String line = br.readLine();
		// nLength holds the sequence width of the latest Query row, and count is 1 only right
		// after a Query row.
		int nLength = 0;
		int count = 0;

		while(line != null) {
			Matcher m = COORDINATES_PATTERN.matcher(line);
			if (m.matches()) {
				String id = m.group(1);
				int[] positions = {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};

				if(id.equals("Query")) {
					// Splitting "Query: 1068    ASSL... 1127" on whitespace gives "Query:", "1068"
					// and the sequence, so index 2 is the sequence.
					String sSeq = line.split("\\s+")[2];
					nLength = sSeq.length();
					queryHspSeq.append(sSeq);
					for (int position : positions) {
						if (queryA == 0 || queryA > position) queryA = position;
						if (queryZ < position) queryZ = position;
					}
					count++;
				} else if(id.equals("Sbjct")) {
					hitHspSeq.append(line.split("\\s+")[2]);
					for (int position : positions) {
						if (subjectA == 0 || subjectA > position) subjectA = position;
						if (subjectZ < position) subjectZ = position;
					}
					// A Sbjct row clears the flag, so only the single line after a Query row
					// counts as its middle line.
					count = 0;
				}
			} else if (line.contains("|") || count == 1) {
				// The match line, which follows the Query line, keeps only its last nLength
				// characters, which lines it up with the sequence column of the Query line above it.
				matchLine.append(line.substring(line.length() - nLength));
			} else if (!line.matches("\\s+")) {
				// Any line that is not a coordinate row, a middle line or whitespace only ends the
				// method early. No coordinates or sequences are then stored on the HSP.
				System.out.println("Error: " + line + " = Unexpected Output");
				return;
			}

			line = br.readLine();
		}

		bshseq.hsp_hseq = hitHspSeq.toString();
		bshseq.hsp_match = matchLine.toString();
		bshseq.hsp_qseq = queryHspSeq.toString();

		bsh.query_from = queryA;
		bsh.query_to = queryZ;
		// As in setCoordinates, only hit frame 1 stores the smaller subject position first.
		if (bsh != null && bsh.hit_frame == 1) {
			bsh.hit_from = subjectA;
			bsh.hit_to = subjectZ;
		} else {
			bsh.hit_from = subjectZ;
			bsh.hit_to = subjectA;
		}
		// The sequences are attached only when every line was recognized.
		bsh.blastsimplehspseq = bshseq;
		IOUtils.closeQuietly(br);
	}
	
	/**
	 * The BlastFullHsp version of the sequence-collecting helper, using the same row rules. It
	 * stores the three strings through a BlastFullHspSeq and returns early on an unexpected line.
	 */
	private static void setCoordinatesWithSeq(StringBuilder sCoordiLine,
			BlastFullHsp hsp) throws IOException {
		
		int queryA = 0, queryZ = 0, subjectA = 0, subjectZ = 0;
		BlastFullHspSeq seq = new BlastFullHspSeq();
		StringBuilder queryHspSeq = new StringBuilder();
		StringBuilder hitHspSeq = new StringBuilder();
		StringBuilder matchLine = new StringBuilder();
		BufferedReader br = new BufferedReader(new StringReader(sCoordiLine.toString()));

		String line = br.readLine();
		int nLength = 0;
		int count = 0;
		
		while(line != null) {
			Matcher m = COORDINATES_PATTERN.matcher(line);
			if (m.matches()) {
				String id = m.group(1);
				int[] positions = {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};

				if(id.equals("Query")) {
					// Index 2 of the whitespace split is the aligned query sequence; its length
					// later trims the middle line.
					String sSeq = line.split("\\s+")[2];
					nLength = sSeq.length();
					queryHspSeq.append(sSeq);
					for (int position : positions) {
						if (queryA == 0 || queryA > position) queryA = position;
						if (queryZ < position) queryZ = position;
					}
					count++;
				} else if(id.equals("Sbjct")) {
					hitHspSeq.append(line.split("\\s+")[2]);
					for (int position : positions) {
						if (subjectA == 0 || subjectA > position) subjectA = position;
						if (subjectZ < position) subjectZ = position;
					}
					count = 0;
				}
			} else if (line.contains("|") || count == 1) {
				// Keeping the last nLength characters lines the middle line up with a 60-character
				// query sequence column, for example, whatever indentation comes before it.
				matchLine.append(line.substring(line.length() - nLength));
			} else if (!line.matches("\\s+")) {
				System.out.println("Error: " + line + " = Unexpected Output");
				return;
			}

			line = br.readLine();
		}

		seq.setHspHitSeq(hitHspSeq.toString());
		seq.setHspMidLine(matchLine.toString());
		seq.setHspQuerySeq(queryHspSeq.toString());

		hsp.setQueryFrom(queryA);
		hsp.setQueryTo(queryZ);
		
		// Only hit frame 1 gives an ascending subject range; any other frame reverses it.
		if (hsp != null && hsp.getHitFrame() == 1) {
			hsp.setHitFrom(subjectA);
			hsp.setHitTo(subjectZ);
		} else {
			hsp.setHitFrom(subjectZ);
			hsp.setHitTo(subjectA);
		}
		hsp.setHspSeq(seq);
		IOUtils.closeQuietly(br);
	}

	/**
	 * Sets query and hit positions on a BlastFullHsp from the smallest and largest coordinates on
	 * the Query and Sbjct rows, without keeping any sequence text.
	 */
	private static void setCoordinates(StringBuilder sCoordiLine,
			BlastFullHsp hsp) throws IOException {
		int queryA = 0, queryZ = 0, subjectA = 0, subjectZ = 0;

		BufferedReader reader = new BufferedReader(new StringReader(sCoordiLine.toString()));
		String line = reader.readLine();
		while(line != null) {
			Matcher m = COORDINATES_PATTERN.matcher(line);
			if (m.matches()) {
				String id = m.group(1);
				int[] positions = {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};

				if(id.equals("Query")) {
					for (int position : positions) {
						// Starting from 0, the first position always sets the start, and later
						// rows can only lower it.
						if (queryA == 0 || queryA > position) queryA = position;
						if (queryZ < position) queryZ = position;
						queryZ = position;
					}
				} else if(id.equals("Sbjct")) {
					for (int position : positions) {
						if (subjectA == 0 || subjectA > position) subjectA = position;
						if (subjectZ < position) subjectZ = position;
					}
				} else {
					System.out.println("Error:" + id);
				}
			}
			line = reader.readLine();
		}

		hsp.setQueryFrom(queryA);
		hsp.setQueryTo(queryZ);
		
		// Frame 1 stores the subject range ascending; any other frame stores it from the larger to
		// the smaller position.
		if (hsp != null && hsp.getHitFrame() == 1) {
			hsp.setHitFrom(subjectA);
			hsp.setHitTo(subjectZ);
		} else {
			hsp.setHitFrom(subjectZ);
			hsp.setHitTo(subjectA);
		}
	}
	
}

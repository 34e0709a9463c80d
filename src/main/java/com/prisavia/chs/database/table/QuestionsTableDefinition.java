/*
 * Defines the questions_list table schema as constants: the table name, each column name, an array
 * of all columns, and the CREATE statement that builds the table.
 */
package com.prisavia.chs.database.table;

public class QuestionsTableDefinition {
	
	// Table Name
	public static final String TABLE_NAME = "questions_list";

	// Table Field(Columns) Name
	public static final String FIELD_KEY_ID = "_id";
	/**
	 * TABLE_CREATE declares this column not null and UNIQUE, so the database rejects a second row
	 * with the same reference id.
	 */
	public static final String FIELD_REFERENCE_ID = "ref_id";
	public static final String FIELD_QUESTION = "question";
	public static final String FIELD_ANSWER = "answer";
	public static final String FIELD_QUESTION_TYPE = "question_type";
	public static final String FIELD_IS_ACTIVE = "is_active";
	public static final String FIELD_MY_ANSWER = "my_answer";
	public static final String FIELD_IS_ANSWERED = "is_answered";

	
	/**
	 * Lists the columns in the same order as TABLE_CREATE, so a new column has to be added to
	 * both.
	 */
	public static final String[] ALL_FIELDS = {
		FIELD_KEY_ID, FIELD_REFERENCE_ID, FIELD_QUESTION, FIELD_ANSWER, 
		FIELD_QUESTION_TYPE, FIELD_IS_ACTIVE, FIELD_MY_ANSWER, FIELD_IS_ANSWERED
	};

	// SQL statement that creates the table
	public static final String TABLE_CREATE =
		"create table " + TABLE_NAME + " (" + 
			//Adding primary key
			FIELD_KEY_ID + " integer primary key autoincrement, " +
			FIELD_REFERENCE_ID + " integer not null UNIQUE, " + 
			
			FIELD_QUESTION + " text, " + 
			FIELD_ANSWER + " boolean, " + 
			FIELD_QUESTION_TYPE + " text, " + 
			FIELD_IS_ACTIVE + " boolean, " + 
			FIELD_MY_ANSWER + " boolean, " + 
			FIELD_IS_ANSWERED + " boolean " +
		");";		
}

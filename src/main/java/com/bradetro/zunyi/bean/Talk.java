package com.bradetro.zunyi.bean;

/**
 * One question and its answer in a Topic.
 */
public class Talk {
	String question;
	String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}

/*
 * Parses and evaluates in one go with a recursive-descent Parser that shares one cursor, pos.
 * parseExpression handles + and -, parseTerm handles * and /, and parseFactor reads signs,
 * parenthesised sub-expressions and numbers. Each level loops left to right, so "8-2-1" gives 5.
 */
package com.selvavik.hotel.utility;

/**
 * Evaluates arithmetic: numbers, + - * /, unary minus and parentheses, with the usual precedence.
 */
public class Caculate {

	/**
	 * @throws IllegalArgumentException when the text is not a valid expression
	 */
	public static double computeExpr(String expr) {
		Parser parser = new Parser(expr);
		double value = parser.parseExpression();
		parser.skipSpaces();
		// Anything left after the top-level expression, such as the 3 in "2 3", is an error rather
		// than being ignored.
		if (parser.pos < expr.length()) {
			throw new IllegalArgumentException("Unexpected '" + expr.charAt(parser.pos) + "' in " + expr);
		}
		return value;
	}

	private static class Parser {
		final String s;
		int pos;

		Parser(String s) {
			this.s = s;
		}

		void skipSpaces() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		boolean eat(char c) {
			skipSpaces();
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		double parseExpression() {
			double value = parseTerm();
			while (true) {
				if (eat('+')) {
					value += parseTerm();
				} else if (eat('-')) {
					value -= parseTerm();
				} else {
					return value;
				}
			}
		}

		double parseTerm() {
			double value = parseFactor();
			while (true) {
				if (eat('*')) {
					value *= parseFactor();
				} else if (eat('/')) {
					value /= parseFactor();
				} else {
					return value;
				}
			}
		}

		double parseFactor() {
			if (eat('+')) {
				return parseFactor();
			}
			if (eat('-')) {
				return -parseFactor();
			}
			if (eat('(')) {
				double value = parseExpression();
				if (!eat(')')) {
					throw new IllegalArgumentException("Missing ')' in " + s);
				}
				return value;
			}
			skipSpaces();
			int start = pos;
			// Digits and dots are taken as one run, so "1.2.3" reaches parseDouble and throws
			// NumberFormatException, which is itself an IllegalArgumentException.
			while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
				pos++;
			}
			if (start == pos) {
				throw new IllegalArgumentException("Number expected at " + pos + " in " + s);
			}
			return Double.parseDouble(s.substring(start, pos));
		}
	}
}

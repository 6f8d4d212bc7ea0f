/*
 * Declares CodeScannerActivity as a class with no members or behavior.
 */
package com.quavozo.app.ui;

public class CodeScannerActivity {
}

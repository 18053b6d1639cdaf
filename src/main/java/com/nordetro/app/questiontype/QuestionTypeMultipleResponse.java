/*
 * Loads one multiple-response question and its options from two database cursors into maps,
 * renders a checkbox form for taking it, and grades a JSON array of chosen option positions.
 * Construct must run first, since it fills _question and _option and resets _answerHtml.
 * renderForTaking returns the form HTML and also builds the review markup in _answerHtml, leaving
 * placeholder tokens such as #iconN#, #textN#, #feedback# and #feedback-general#. check then
 * replaces those tokens from the answer and returns a status per option, after which getAnswerHTML
 * gives the filled-in review. Options are identified everywhere by their 1-based position in
 * _option.
 */
package com.nordetro.app.questiontype;

import android.database.Cursor;

import com.nordetro.app.NordeTroAppTemplateActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionTypeMultipleResponse extends QuestionType {
  private static final String TAG = "QuestionTypeMultipleResponse";
  private static final int ID_COLUMN_QUESTION_ID = 0;
  private static final int ID_COLUMN_QUESTION_QUESTION = 1;
  private static final int ID_COLUMN_QUESTION_TITLE = 2;
  private static final int ID_COLUMN_QUESTION_HINT = 3;
  private static final int ID_COLUMN_QUESTION_SCORE = 4;
  private static final int ID_COLUMN_QUESTION_COUNT_OPTION = 5;
  private static final int ID_COLUMN_QUESTION_FEEDBACK_GENERAL = 6;
  private static final int ID_COLUMN_QUESTION_FEEDBACK_CORRECT = 7;
  private static final int ID_COLUMN_QUESTION_FEEDBACK_PARTIALLY_CORRECT = 8;
  private static final int ID_COLUMN_QUESTION_FEEDBACK_WRONG = 9;
  private static final int ID_COLUMN_OPTION_ROWID = 0;
  private static final int ID_COLUMN_OPTION_ID = 1;
  private static final int ID_COLUMN_OPTION_QUESTION_ID = 2;
  private static final int ID_COLUMN_OPTION_TEXT = 3;
  private static final int ID_COLUMN_OPTION_HINT = 4;
  private static final int ID_COLUMN_OPTION_EXPLANATION = 5;
  private static final int ID_COLUMN_OPTION_FRACTION = 6;

  /**
   * The root path is kept only to be included in bug reports from _checkContaining and check.
   */
  public QuestionTypeMultipleResponse(String rootPath) {
    _rootPath = rootPath;
  }

  @Override
  public boolean Construct(Cursor cQuestion, Cursor cOption) {
    _question = new HashMap<String, Object>();
    _option = new ArrayList<HashMap<String, Object>>();

    NordeTroAppTemplateActivity.debug(TAG, "Copy QUESTION");
    String columnName;
    for(int i = 0; i < cQuestion.getColumnCount(); i++) {
      columnName = cQuestion.getColumnName(i);
      NordeTroAppTemplateActivity.debug(TAG, "columnName = " + columnName);
      if (columnName.equals("id")) {
        // Stored as an Integer because the cast below reads it back; a question cursor without an
        // id column makes that cast throw a NullPointerException.
        _question.put(columnName, new Integer(cQuestion.getInt(i)));
      } else if (columnName.equals("question")) {
        _question.put(columnName, cQuestion.getString(i));  
      } else if (columnName.equals("title")) {
        _question.put(columnName, cQuestion.getString(i));
      } else if (columnName.equals("hint")) {
        _question.put(columnName, cQuestion.getString(i));  
      } else if (columnName.equals("score")) {
        // Kept as a Double because getMaxScore casts it back.
        _question.put(columnName, new Double(cQuestion.getDouble(i)));  
      } else if (columnName.equals("count_option")) {
        _question.put(columnName, cQuestion.getString(i));  
      } else if (columnName.equals("feedback_general")) {
        _question.put(columnName, cQuestion.getString(i));  
      } else if (columnName.equals("feedback_correct")) {
        _question.put(columnName, cQuestion.getString(i));  
      } else if (columnName.equals("feedback_wrong")) {
        _question.put(columnName, cQuestion.getString(i));
      } else if (columnName.equals("feedback_partially_correct")) {
        _question.put(columnName, cQuestion.getString(i));  
      }
    }
    cQuestion.close();

    NordeTroAppTemplateActivity.debug(TAG, "Copy OPTION");  
    // Reads from the option cursor's current position without moving to the first row, so the
    // caller must already have placed it on the first option, or after the last one for no
    // options.
    while(!cOption.isAfterLast()) {
      HashMap<String, Object> map = new HashMap<String, Object>();
      for(int i = 0; i < cOption.getColumnCount(); i++) {
        columnName = cOption.getColumnName(i);
        NordeTroAppTemplateActivity.debug(TAG, "columnName = " + columnName);
        if (columnName.equals("rowid")) {
          map.put(columnName, new Integer(cOption.getInt(i)));
        } else if (columnName.equals("id")) {
          map.put(columnName, new Integer(cOption.getInt(i)));  
        } else if (columnName.equals("question_id")) {
          map.put(columnName, new Integer(cOption.getInt(i)));  
        } else if (columnName.equals("text")) {
          map.put(columnName, cOption.getString(i));  
        } else if (columnName.equals("hint")) {
          map.put(columnName, cOption.getString(i));  
        } else if (columnName.equals("explanation")) {
          map.put(columnName, cOption.getString(i));  
        } else if (columnName.equals("fraction")) {
          // A fraction of exactly 100 marks a correct option in both renderForTaking and check;
          // any other value counts as wrong.
          map.put(columnName, new Integer(cOption.getInt(i)));  
        }
      }
      _option.add(map);
      cOption.moveToNext();
    }
    cOption.close();

    // The question id is later built into checkbox ids and bug reports.
    _id = ((Integer)_question.get("id")).intValue();
    _type = "multiple-response";
    // Cleared here because renderForTaking only appends to it; calling renderForTaking twice after
    // one Construct would add a second copy of the review markup.
    _answerHtml = "";

    return true;
  }

  @Override
  public String renderForTaking() {
    String sHtml = "";
    int i = 0;

    // A missing question text is null and makes replace throw.
    String sQuestion = ((String)_question.get("question")).replace("\n", "<br />");  
    sHtml = sHtml + "<div class=\"space\">";
    sHtml = sHtml + "<span class=\"question-title\">" + sQuestion + "</span>";
    sHtml = sHtml + "</div>";

    _answerHtml = _answerHtml + "<div class=\"question-container\">";
    _answerHtml = _answerHtml + "<div class=\"space\">";
    _answerHtml = _answerHtml + "<span class=\"question-title\">" + sQuestion + "</span>";
    _answerHtml = _answerHtml + "</div>";

    sHtml = sHtml + "<div class=\"space\">";
    _answerHtml = _answerHtml + "<div class=\"space\">";
    // i becomes the 1-based option position that is written into the checkbox value and that check
    // compares against.
    for (HashMap<String,Object> option : _option) {
      i++;
      String sTemp = (String) option.get("text");
      if (sTemp == null) {
        NordeTroAppTemplateActivity.debug(getClass().getName(), "Optioin text = null");
        sTemp = "";
      }

      sTemp = sTemp.replace("\n", "<br />");  
      String sExpl = (String) option.get("explanation");
      // Unboxing throws if an option row had no fraction column.
      int intFraction = (Integer)option.get("fraction");

      sHtml = sHtml + "<div class=\"option-space\">";
      // The id joins _id and i, so question 12, option 3 gives "answer123", while the submitted
      // value is just "3".
      sHtml = sHtml + "<input type=\"checkbox\" name=\"answer[]\" id=\"answer" + Integer.toString(_id) + Integer.toString(i) + "\" value=\"" + Integer.toString(i) + "\">";
      sHtml = sHtml + "<label for=\"answer" + Integer.toString(_id) + Integer.toString(i) +"\">" + sTemp + "</label>";

      String sHint = (String) option.get("hint");
      if (sHint != null && sHint.trim().length() > 0) {
        // Double quotes are escaped so the hint cannot end the data attribute early.
        sHint = sHint.replace("\"", "&quot;");
        sHtml = sHtml + "<img class=\"hint-image\" border=\"0\" id=\"imgHint" + Integer.toString(i) + "\" alt=\"Hint\" data=\"" + sHint + "\">";
      }
      sHtml = sHtml + "</div>";

      // Correct options are shown pre-checked in the review, and returning false from onclick
      // stops the box from being toggled.
      if (intFraction == 100) {
        _answerHtml = _answerHtml + "<div class=\"option-space\">";
        // The #iconN# and #textN# tokens stay in the markup until check fills or removes them.
        _answerHtml = _answerHtml + "<input type=\"checkbox\" checked=\"checked\" onclick=\"return false;\"><span class=\"option-correct\"> " + sTemp + "</span> <span class=\"#icon" + Integer.toString(i) + "#\">#text" + Integer.toString(i) + "#</span>" + "<br />";

        if (sExpl != null && !sExpl.equals("")) {
      _answerHtml = _answerHtml + "<strong>Explanation</strong>:" + sExpl;
        }  

        _answerHtml = _answerHtml + "</div>";
      } else {
        _answerHtml = _answerHtml + "<div class=\"option-space\">";
        _answerHtml = _answerHtml + "<input type=\"checkbox\" onclick=\"return false;\"> " + sTemp + "<span class=\"#icon" + Integer.toString(i) + "#\">#text" + Integer.toString(i) + "#</span>" + "<br />";

        if (sExpl != null && !sExpl.equals("")) {
      _answerHtml = _answerHtml + "<strong>Explanation</strong>:" + sExpl;
        }  
        _answerHtml = _answerHtml + "</div>";
      }

    }
    sHtml = sHtml + "</div>";
    _answerHtml = _answerHtml + "</div>";

    // Both feedback tokens are filled in by check according to the grading result.
    _answerHtml = _answerHtml + "<div class=\"space\">#feedback#</div>";
    _answerHtml = _answerHtml + "#feedback-general#";
    _answerHtml = _answerHtml + "</div>";

    return sHtml;
  };

  /**
   * Returns true if any element of answer equals the position i. If reading an element fails, for
   * example a non-integer entry, the error is reported as ER:31 and false is returned, because the
   * loop breaks as soon as a match is found.
   */
  private boolean _checkContaining(int i, JSONArray answer) {
    boolean ret = false;
    try {
      for(int j = 0; j < answer.length(); j++) {
        if (answer.getInt(j) == i) {    
          ret = true;
          NordeTroAppTemplateActivity.debug(getClass().getName(), "Found Correct answer " + Integer.toString(i));
          break;
        }
      }
    }
    catch (Exception e)  {
      HashMap<String, String> info = new HashMap<String, String>();
      info.put("rootPath", _rootPath);
      info.put("questionId", Integer.toString(_id));
      info.put("answer", answer.toString());
      NordeTroAppTemplateActivity.reportBug( e , "ER:31", info, TAG );
    }

    return ret;
  };

  /**
   * Grades in the same order as renderForTaking, so position i matches the checkbox values. Status
   * codes are 21 for a chosen correct option, 22 for a chosen wrong one, 11 for a missed correct
   * one and 12 for an unchosen wrong one. For example, with fractions 100, 0, 100 and answer
   * [1,2], the options get 21, 22 and 11, both flags are set, _status is 1 and
   * _countTotalCorrectOption is 2.
   */
  public JSONObject check(JSONArray answer) {
    JSONObject retJSON = null;

    String key = "";
    String value = "";
    String sTemp = "";
    int i = 0;
    int optionId;
    int recordStatus;
    int intFraction;
    boolean haveCorrectAnswer = false;
    boolean haveWrongAnswer = false;
    _countTotalCorrectOption = 0;

    try {
      JSONArray option = new JSONArray();

      for(HashMap<String, Object> optionMap : _option) {

        i++;

        // The id sent back is the option's rowid, not its id column.
        optionId =  ((Integer)optionMap.get("rowid")).intValue(); 
        intFraction = ((Integer)optionMap.get("fraction")).intValue();  

        JSONObject jOption = new JSONObject();

        jOption.put("id", optionId);

        // A chosen option gets "(your answer)" and an icon class in the review.
        if (_checkContaining(i, answer)) {
          jOption.put("answer", 1);

          key = "#text" + Integer.toString(i) + "#";
          value = "(your answer)";
          _answerHtml = _answerHtml.replace(key, value);

          if (intFraction == 100) {
            recordStatus = 21;
            haveCorrectAnswer = true;    
            _countCorrectOption++;

            _countTotalCorrectOption++;

            key = "#icon" + Integer.toString(i) + "#";
            value = "icon-option-correct";  
            _answerHtml = _answerHtml.replace(key, value);
          } else {
            recordStatus = 22;
            haveWrongAnswer = true;

            key = "#icon" + Integer.toString(i) + "#";
            value = "icon-option-wrong";  
            _answerHtml = _answerHtml.replace(key, value);
          };
        } else {
          jOption.put("answer", 0);

          if (intFraction == 100) {
            recordStatus = 11;

            _countTotalCorrectOption++;

            // Missing a correct option counts as a wrong answer, so a full score needs every
            // correct option and no wrong one.
            haveWrongAnswer = true;
          } else {
            recordStatus = 12;
          };

          // For an unchosen option the whole marker span is removed. The key must match the exact
          // text built in renderForTaking, so both places have to change together.
          key = "<span class=\"#icon" + Integer.toString(i) + "#\">#text" + Integer.toString(i) + "#</span>";
          value = "";  
          _answerHtml = _answerHtml.replace(key, value);
        };

        jOption.put("status", recordStatus);

        option.put(jOption); 
      };

      key = "#feedback-general#";
      sTemp = (String)_question.get("feedback_general");
      // A null general feedback throws here, which the catch below turns into a null result.
      if (!sTemp.equals("")) {
        value = "<div class=\"general-feedback\">" + sTemp + "</div>";
      } else {
        value = "";
      };
      _answerHtml = _answerHtml.replace(key, value);

      // Without any chosen correct option the result is 0, no matter how many wrong ones were left
      // unchosen.
      if (haveCorrectAnswer) {
        if (haveWrongAnswer) {
          // partially correct
          _status = 1;

          key = "#feedback#";
          sTemp = (String)_question.get("feedback_partially_correct");
          if ((sTemp != null) && (!sTemp.equals(""))) {
            value = "<span class=\"feedback-pcorrect\">" + sTemp + "</span>";
          } else {
            value = "";
          };
          _answerHtml = _answerHtml.replace(key, value);
        } else {
          // correct
          _status = 2;

          key = "#feedback#";
          sTemp = (String)_question.get("feedback_correct");
          if ((sTemp != null) && (!sTemp.equals(""))) {
            value = "<span class=\"feedback-correct\">" + sTemp + "</span>";
          } else {
            value = "";
          };
          _answerHtml = _answerHtml.replace(key, value);
        };
      } else {
        // wrong
        _status = 0;

        key = "#feedback#";
        sTemp = (String)_question.get("feedback_wrong");
        if ((sTemp != null) && (!sTemp.equals(""))) {
          value = "<span class=\"feedback-wrong\">" + sTemp + "</span>";
        } else {
          value = "";
        };
        _answerHtml = _answerHtml.replace(key, value);
      };

      // The question icon shows as correct only when _status is 2.
      if (!haveWrongAnswer && haveCorrectAnswer) {
        value = "icon-correct";  
      } else {
        value = "icon-wrong";  
      };
      key = "#icon-question#";  
      _answerHtml = _answerHtml.replace(key, value);

      retJSON = new JSONObject();

      retJSON.put("status", _status);
      retJSON.put("option", option);
    }
    catch (Exception e)  {
      HashMap<String, String> info = new HashMap<String, String>();
      info.put("rootPath", _rootPath);
      info.put("questionId", Integer.toString(_id));
      info.put("answer", answer.toString());
      NordeTroAppTemplateActivity.reportBug( e , "ER:30", info, TAG );
      retJSON = null;
    }

    return retJSON;
  };

  @Override
  public String getAnswerHTML() {
    // This holds the review markup with its tokens filled in only after check has run.
    return _answerHtml;
  }

  @Override
  public int getCountCorrectOption() {
    // This value is increased in check for each chosen option whose fraction is 100.
    return _countCorrectOption;
  }

  public double getMaxScore() {
    // Returns 0 before Construct; after it, a question without a score column makes the cast
    // throw.
    return (_question == null ? 0 : ((Double)_question.get("score")).doubleValue());  
  }

  public int getCountOption() {
    // Returns 0 before Construct, otherwise the number of option rows read from the cursor.
    return (_option == null ? 0 : _option.size());  
  }
}

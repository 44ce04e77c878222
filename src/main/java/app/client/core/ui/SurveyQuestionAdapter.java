/*
 * Shows one SurveyPage as a RecyclerView: a row per question, then a submit row. Typed text is
 * kept in answers by adapter position through each holder's TextWatcher, and the picked file's
 * path is kept in adapter fields set by setFileSelected, so both survive row recycling. The file
 * button starts the picker through the activity, which reports the file back through
 * setFileSelected. Submit builds a SurveyAnswer from answers and the file, saves it to
 * SurveyDatabase and hands the new row id to the activity's upload. One file is held per page, so
 * every file question on the page shows and sends the same one.
 */
package app.client.core.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import app.client.core.payload.SurveyPage;
import app.client.core.payload.SurveyQuestion;
import app.database.SurveyDatabase;
import app.guard.core.util.NetworkUtil;
import app.model.SurveyAnswer;
import common.util.AppUtil;
import io.mytag.livezone.activity.SurveyActivity;
import io.mytag.livezone.restricted.R;

/**
 * A row per question of the page, then the submit button. Submit saves the answer and has the
 * screen upload it.
 */
public class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyQuestionAdapter.Holder> {

    /**
     * Positions below the question count are questions; the position equal to the count is the
     * submit row.
     */
    public static final int ROW_QUESTION = 0, ROW_SUBMIT = 1;

    public final SurveyPage page;
    public final SurveyActivity activity;
    /**
     * Sized once from the page; slot i holds the text of question i and stays null until something
     * is typed.
     */
    public final String[] answers;

    // The picked file: the name it is copied under, the name it had, where the copy is
    public String fileName;
    public String displayName;
    public String filePath;
    /**
     * True only when a file was reported with a non-null path, which is what lets submit build new
     * File(filePath) safely.
     */
    public boolean fileSelected;

    public SurveyQuestionAdapter(SurveyPage page, SurveyActivity activity) {
        this.page = page;
        this.activity = activity;
        this.answers = new String[page.questions.size()];
    }

    /**
     * A null path clears the selection but still stores null; notifyDataSetChanged rebinds every
     * row so the file name appears or disappears.
     */
    public void setFileSelected(boolean selected, String path) {
        fileSelected = selected && path != null;
        filePath = path;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the questions, for the submit row; a page with no questions shows only the
        // submit button.
        return page.questions.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < page.questions.size() ? ROW_QUESTION : ROW_SUBMIT;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new Holder(inflater.inflate(viewType == ROW_QUESTION ? R.layout.item_question : R.layout.item_survey_submit, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The submit row only wires its button; the holder's onClick routes that click to submit.
        if (position == page.questions.size()) {
            holder.itemView.findViewById(R.id.button_submit).setOnClickListener(holder);
            return;
        }
        SurveyQuestion question = page.questions.get(position);
        boolean file = SurveyQuestion.TYPE_FILE.equals(question.type);
        holder.questionText.setText(question.text);
        holder.answerText.setVisibility(file ? View.GONE : View.VISIBLE);
        holder.fileButton.setVisibility(file ? View.VISIBLE : View.GONE);
        // The file name shows only on file questions, and only once a file is selected.
        holder.fileNameText.setVisibility(file && fileSelected ? View.VISIBLE : View.GONE);
        // Prefers displayName, else the last segment of the path, e.g. "/sdcard/x/report.pdf"
        // gives "report.pdf", else an empty string.
        holder.fileNameText.setText(displayName != null ? displayName : filePath == null ? "" : new File(filePath).getName());
        // Restores the stored text so a recycled row shows this question's answer, not that of the
        // question it showed before.
        holder.answerText.setText(answers[position]);
        holder.fileButton.setOnClickListener(holder);
    }

    /**
     * Opens the file picker; its result 201 comes back to the screen.
     */
    public void pickFile() {
        // Each pick gets a new name from the millisecond clock, "survey_" followed by the current
        // time.
        fileName = "survey_" + System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Saves the answers of this page with the picked file as attachment, then uploads them.
     */
    public void submit() {
        // If building the answer throws, the error is only logged, and the answer is still saved
        // with whatever fields were set before the exception.
        SurveyAnswer answer = new SurveyAnswer();
        try {
            answer.tagId = activity.getIntent().getStringExtra("tagId");
            answer.stagId = "";
            // The set id is read from the activity's static payload, so that payload must be
            // loaded before submit runs.
            answer.questionSetId = SurveyActivity.surveyPayload.id;
            answer.date = NetworkUtil.getTimestamp();
            JSONArray response = new JSONArray();
            for (int i = 0; i < page.questions.size(); i++) {
                SurveyQuestion question = page.questions.get(i);
                boolean file = SurveyQuestion.TYPE_FILE.equals(question.type);
                // Each question becomes an object with question_id, question and answer; a file
                // question's answer is the picked file's name, or "" with no file, and an
                // untouched text field gives "".
                response.put(new JSONObject().put("question_id", question.id).put("question", question.text)
                        .put("answer", file ? (fileSelected ? new File(filePath).getName() : "") : answers[i] == null ? "" : answers[i]));
            }
            answer.surveyResponse = response.toString();
            JSONArray attachments = new JSONArray();
            if (fileSelected)
                attachments.put(new JSONObject().put("path", filePath));
            answer.attachments = attachments.toString();
        } catch (Exception e) {
            AppUtil.log(e.getMessage());
        }
        // The id that the database returns is what the activity uploads from.
        long id = new SurveyDatabase(activity).saveItem(true, answer, true);
        activity.uploadSavedAnswer(id);
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher {
        public TextView questionText, fileNameText;
        public EditText answerText;
        public Button fileButton;

        public Holder(View view) {
            super(view);
            questionText = view.findViewById(R.id.text_question);
            answerText = view.findViewById(R.id.edit_answer);
            fileButton = view.findViewById(R.id.button_file);
            fileNameText = view.findViewById(R.id.text_file_name);
            if (answerText != null)
                answerText.addTextChangedListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the file button is checked by id; any other click this holder receives, which
            // is the submit button's, submits.
            if (v.getId() == R.id.button_file)
                pickFile();
            else
                submit();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips changes while the holder has no position, and on the submit row, whose
            // position equals answers.length.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < answers.length)
                answers[getAdapterPosition()] = s.toString();
        }
    }
}

/*
 * Shows a display-only question in a WebView, which is itself the returned view. A URL question
 * gets zoom and loads its first choice through ApiClient, after ResourceProvider maps it to a URI.
 * An HTML question renders its first choice as an HTML string. Other types, or an empty choice
 * list, leave the page blank. The value methods store and return nothing, so this question never
 * supplies an answer.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.net.api.ApiClient;

import form.screen.FormQuestion;

import java.io.Serializable;

public class WebViewQuestionFragment<T extends Serializable> extends EFormQuestionFragment<T, View> {
    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.eform_question_webview_v2, parent, false);
        final FormQuestion question = getQuestion();

        if (question == null) {
            return null;
        }

        if (question.getType() == FormQuestion.QuestionType.URL) {
            webView.getSettings().setSupportZoom(true);
            // Overview mode with a wide viewport zooms the page out so it fits the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            if (!question.getChoices().isEmpty()) {
                ApiClient.postWithDefaultKey(
                        webView,
                        ResourceProvider.instance
                                .getFontUri(question.getChoices().get(0).toString())
                                .toString()
                );
            }
        } else if (question.getType() == FormQuestion.QuestionType.HTML) {
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            if (!question.getChoices().isEmpty()) {
                // With a null base URL, relative references in the HTML are not resolved against
                // any site.
                webView.loadDataWithBaseURL(null, question.getChoices().get(0).toString(), "text/html", "UTF-8", null);
            }
        }

        setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_eformbackgroundcolor_txt));
        return webView;
    }

    @Override
    public void setValue(T value) {
    }

    @Override
    public T getValue() {
        return null;
    }

    @Override
    public T getAnswer() {
        return null;
    }
}

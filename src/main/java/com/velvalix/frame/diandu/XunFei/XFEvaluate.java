/*
 * Scores read-aloud speech with iFlytek's SpeechEvaluator. evaluate chooses Mandarin or English by
 * whether the text contains a CJK ideograph, configures the shared evaluator and starts a session
 * with the listener the caller passes in. parseResult scores the XML held in the package-visible
 * resultXml field, multiplies its total_score by 20 and passes the result to the
 * RecordStateCallback. cancel clears that XML. destroy releases the engine and nulls it, after
 * which evaluate shows a toast and returns.
 */
package com.velvalix.frame.diandu.XunFei;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.velvalix.frame.diandu.XunFei.evaluate.Evaluator;
import com.velvalix.frame.diandu.XunFei.callback.RecordStateCallback;
import com.velvalix.frame.diandu.view.ToastUtils;

import java.io.File;

/**
 * 科大讯飞评测业务类
 */
public class XFEvaluate implements Evaluator {


  /** 语音评测实例 */
  private SpeechEvaluator evaluator;
  /** 评测上下文 */
  private Context context;

  /** 评测结果 xml */
  String resultXml;

  private EvaluatorListener listener = new ResultListener(this);

  /**
   * 评测得分回调
   */
  RecordStateCallback callback;

  public XFEvaluate(Context context) {
    this.context = context;
    evaluator = SpeechEvaluator.createEvaluator(context, null);
  }

  /**
   * 配置评测参数
   *
   * @param audioFile 音频文件
   * @param isCN 是否为中文
   */
  private void configureParams(File audioFile, boolean isCN) {
    //评测语言(非中文都是英文）
    evaluator.setParameter("language", isCN ? "zh_cn" : "en_us");
    //题型 read_sentence：句子/段落朗读
    evaluator.setParameter("category","read_sentence");
    //评测结果等级 complete
    evaluator.setParameter("result_level", "complete");
    evaluator.setParameter("text_encoding","utf-8");
    //前端点超时
    evaluator.setParameter("vad_bos", "5000");
    //后端点超时
    evaluator.setParameter("vad_eos", "100000");
    evaluator.setParameter("speech_timeout", "-1");
    evaluator.setParameter("timeout", "3000");

    // The audio format and save path are set only when a file is given; without one, only the
    // language and timing keys above are set.
    if (audioFile != null) {
      //保存评测音频文件格式wav
      evaluator.setParameter("audio_format","wav");
      //指定音频路径
      evaluator.setParameter("ise_audio_path", audioFile.getAbsolutePath());
    }
  }


  /**
   * Covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block; Chinese punctuation and the
   * extension blocks count as non-Chinese.
   */
  public static boolean isChineseChar(char c) {
    return c >= 0x4E00 && c <= 0x9FA5;
  }

  /**
   * 判断某个字符串是否包含中文
   */
  public static boolean containsChinese(String s) {
    // A null string counts as non-Chinese, so null content is evaluated as English. "hello 你好"
    // returns true on the first ideograph and selects zh_cn.
    if (null == s) {
      return false;
    }
    for (char c : s.toCharArray()) {
      if (XFEvaluate.isChineseChar(c)) return true;
    }
    return false;
  }

  /**
   * 弹出提示
   *
   * @param msg 信息
   */
  final void showToast(String msg) {
    ToastUtils.makeText(context, msg).show();
  }

  /**
   * 解析评测结果
   */
  final void parseResult() {

    // A null or empty result does nothing: no score and no toast.
    if (!TextUtils.isEmpty(resultXml)) {
      XmlResultParser resultParser = new XmlResultParser();
      Result result = resultParser.parse(resultXml);

      // The total_score is multiplied by 20, so a total_score of 4.5 reports 90.0; with no
      // callback set, the score is dropped.
      if (null != result) {
        //总分乘以20换算成得分
        final float score = result.total_score * 20.0f;

        if (null != callback) {
          //回调打分
          callback.onScore(score);
        }
      } else {
        showToast("解析结果为空");
      }
    }
  }

  @Override
  public void cancel() {
    // Clearing the XML stops a later parseResult from scoring the cancelled session.
    evaluator.cancel();
    //取消后清空结果
    resultXml = null;
  }

  /**
   * 设置评测得分回调
   *
   * @param callback 回调
   */
  public void setCallback(RecordStateCallback callback) {
    this.callback = callback;
  }

  public void evaluate(String content, File audioFile, EvaluatorListener listener) {
    // Null after destroy, or when createEvaluator gave no instance.
    if (null == evaluator) {
      showToast("创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
      return;
    }

    // Cleared before each session so parseResult cannot report the previous run's score.
    resultXml = null;

    final boolean isCN = containsChinese(content);
    //配置评测参数
    configureParams(audioFile, isCN);
    //调用评测接口
    evaluator.startEvaluating(content, null, listener);
  }

  @Override
  public void stop() {
    // stopEvaluating is called only while a session is running.
    if (evaluator.isEvaluating()) {
      evaluator.stopEvaluating();
    }
  }

  //暂时无内容
  @Override
  public void reset() {

  }

  /**
   * The null check turns every call after the first into a no-op.
   */
  public void destroy() {
    if (null != evaluator) {
      evaluator.cancel();
      evaluator.destroy();
      evaluator = null;
    }
  }
}

/*
 * Sends a G-code file to a printer over the socket that SocketManager holds for it, and reports
 * progress to PrintProgressView. onStartCommand reads the printer and file from the intent. For
 * tft28or32 printers, GcodeCompressThread first packs each text line into a binary record, unless
 * the packed file already exists. Handler message 0 then starts PrintSendTask: onPreExecute opens
 * the file and sends the write-file command, and doInBackground reads the printer's replies. Each
 * "ok" reply makes onProgressUpdate, on the main thread, send the next line or block. At the end
 * of the file, AppContext.isTransferring is cleared and M29 is sent, so the reply loop stops and
 * TRANSFERRED is broadcast.
 */
package com.brirevan.tdprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.common.PrintProgressView;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 用于传输Gcode文件
 */
public class TransFileService extends Service {
	/**
	 * Broadcast once the send task has stopped reading the printer's replies.
	 */
	public static final String TRANSFERRED = "com.brirevan.tdprinter.TRANSFERRED";
	private File transFile;
	private File transCprFile;
	private PrinterInfo printerInfo;
	private String fileName;
	private boolean cprFileExists;
	/**
	 * Static, so it is shared by every instance; the first "ok" or "M110 OK" reply sets it, and
	 * nothing here resets it.
	 */
	private static boolean ackReceived;
	/**
	 * Counts comment lines skipped on the text path; it is only logged.
	 */
	private static int sentLineCount = 0;
	private PrintSendTask sendTask;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding throws, so the service works only when started, through onStartCommand.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onDestroy() {
		Log.i("TransFileService", "onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("TransFileService", "onStartCommand");
		if (intent != null) {
			// The bundle must hold printerInfo, transFile and transInfoName; tft28or32 printers
			// also need transCprFile and isCprFileAlreadyExist.
			Bundle bundle = intent.getBundleExtra("transParams");
			printerInfo = (PrinterInfo) bundle.getSerializable("printerInfo");
			transFile = (File) bundle.getSerializable("transFile");
			if (printerInfo.tft28or32) {
				// Set before the packing thread starts, because its loop runs only while this flag
				// is true.
				AppContext.isCompressing = true;
				transCprFile = (File) bundle.getSerializable("transCprFile");
				cprFileExists = bundle.getBoolean("isCprFileAlreadyExist");
			}
			fileName = bundle.getString("transInfoName");
			Log.i("fileName", fileName);
		}

		// 如果是tft28或tft32需要先压缩包
		if (printerInfo.tft28or32) {
			//如果压缩文件不存在,则先压缩保存文件,再发送文件
			if (!cprFileExists) {
				// The thread posts message 0 itself once it reaches the end of the source file.
				new GcodeCompressThread(transFile, transCprFile).start();
			}else
			{
				// Message 2 waits for the progress view's animation before the send starts.
				handler.sendEmptyMessage(2);
			}
		} else {
			// Other printers get the text file as it is, line by line.
			handler.sendEmptyMessage(0);
		}
		// Not restarted by the system after its process dies: a restart carries no intent, so
		// there would be no printer and no file to send.
		return START_NOT_STICKY;
	}

	/**
	 * 用于压缩Gcode，并存到指定文件中
	 */
	public class GcodeCompressThread extends Thread {
		public File sourceFile;
		public File targetFile;
		RandomAccessFile reader;
		RandomAccessFile writer;
		/**
		 * Holds the M117 text as 16 bytes: at most 15 characters, zero-padded.
		 */
		byte[] m117;
		boolean hasN, hasM, hasG, hasX, hasY, hasZ, hasE, hasF, hasT, hasS,
				hasP, hasM117;
		/**
		 * Parsed values are reused from line to line; each is meaningful only while its has-flag
		 * is set for the current line.
		 */
		short n;
		byte m, t, g;
		float x, y, z, e, f;
		int s, p;

		/*
		 * 标志初始化
		 */
		int index;// 数组索引初始化
		/**
		 * The 0x80 bit stays set in every record's first byte, because later steps only OR bits
		 * into it.
		 */
		byte flag = (byte) 0x80;// 标志域初始化
		byte flag2 = 0x00;// 标志域2初始化
		/**
		 * Starts at 2 for the two flag bytes.
		 */
		int len = 2;// 压缩后字节长度初始化

		/**
		 * Progress messages are limited to about one per second.
		 */
		long currentTime = 0, lastTime = 0;

		public GcodeCompressThread(File sourceFile, File targetFile) {
			this.sourceFile = sourceFile;
			this.targetFile = targetFile;
		}

		/**
		 * For each source line that still holds a command after comments are cut, writes a record:
		 * two flag bytes, then the fields present, in a fixed order. A line of at most one
		 * character after cutting writes nothing.
		 */
		public void run() {
			try {
				reader = new RandomAccessFile(sourceFile, "r");
				writer = new RandomAccessFile(targetFile, "rw");

				String gcodeStr = "";
				int num = 0;
				// If the flag is cleared before the end of the file, the loop ends without posting
				// message 0, so no send starts.
				while (AppContext.isCompressing) {
					gcodeStr = reader.readLine();
					num++;
					Log.i("总共压缩了多少行", "" + num);
					if (gcodeStr == null) {
						handler.sendEmptyMessage(0);
						AppContext.isCompressing = false;
						break;
					}

					currentTime = System.currentTimeMillis();
					// Inside the one-second window, progress is still posted when the whole file
					// has been read, so 100 is reported; e.g. pointer 2000 of 2000 bytes gives
					// 100.0.
					if (currentTime - lastTime < 1000) {
						if (reader.getFilePointer() == sourceFile.length()) {
							Message message = new Message();
							message.obj = (float) reader.getFilePointer()
									/ sourceFile.length() * 100;
							message.what = 1;
							handler.sendMessage(message);
						}
					} else if (currentTime - lastTime >= 1000) {
						Message message = new Message();
						lastTime = currentTime;
						message.obj = (float) reader.getFilePointer()
								/ sourceFile.length() * 100;
						message.what = 1;
						handler.sendMessage(message);
					}
					// 标志初始化
					index = 0;// 数组索引初始化
					flag = (byte) 0x80;// 标志域初始化
					flag2 = 0x00;// 标志域2初始化
					len = 2;// 压缩后字节长度初始化

					int semicolon = gcodeStr.indexOf(';');
					if (semicolon != -1) {
						gcodeStr = gcodeStr.substring(0, semicolon);
					}

					int bracket1 = gcodeStr.indexOf('@');
					if (bracket1 != -1) {
						gcodeStr = gcodeStr.substring(0, bracket1);
					}

					int bracket2 = gcodeStr.indexOf('*');
					if (bracket2 != -1) {
						gcodeStr = gcodeStr.substring(0, bracket2);
					}

					// The trailing space lets every field's value end at a space, e.g. "G1 X10.5"
					// becomes "G1 X10.5 ", and X's value is the text between index 4 and the space
					// at 8.
					gcodeStr = gcodeStr + " ";

					if (gcodeStr.length() > 2) {
						// 初始化命令
						hasN = hasT = hasG = hasX = hasY = hasZ = hasE = hasF = hasS = hasP = hasM = hasM117 = false;

						// The text after "M117" is kept apart, so that its letters are not read as
						// fields below.
						int messageAt = gcodeStr.indexOf("M117");
						// E.g. "M117 Hello World " leaves gcodeStr as "M117 " and message as "
						// Hello World ".
						String message = "";
						if (messageAt != -1) {
							message = gcodeStr.substring(messageAt + 4);
							gcodeStr = gcodeStr.substring(0, messageAt + 4) + " ";
						}

						// Each field is found at the first occurrence of its letter in the line,
						// and its value runs up to the next space; N keeps only 16 bits.
						int i = gcodeStr.indexOf('N');
						if (i != -1) {
							hasN = true;
							int j = gcodeStr.indexOf(' ', i);
							n = (short) Integer.parseInt(gcodeStr.substring(
									i + 1, j));
						}

						i = gcodeStr.indexOf('M');
						if (i != -1) {
							hasM = true;
							int j = gcodeStr.indexOf(' ', i);
							// Only the low 8 bits of the M number are kept in the byte.
							m = (byte) Integer.parseInt(gcodeStr.substring(
									i + 1, j));

							// 如果收到了M117，那么跟着后面的字符串要全部记录并存入
							if (m == 117) {

								i = gcodeStr.indexOf("M117");

								if (i != -1) {
									j = 0;
									while (j < message.length()) {
										System.out.println("m117读到"
												+ message.charAt(j));
										// Leading spaces are skipped; the rest, including inner
										// and trailing spaces, is kept, e.g. "Hello World " (12
										// characters) fills bytes 0-11, and bytes 12-15 are zero.
										if (message.charAt(j) == ' ') {
											j++;
											continue;
										} else {
											String m117Temp = message
													.substring(j);
											// At 16 or more characters, only the first 15 are
											// copied; byte 15 stays zero from array creation.
											if (m117Temp.length() >= 16) {
												// 最多保留15个字符，末尾留0
												m117 = new byte[16];
												byte[] m117Bytes = m117Temp
														.substring(0, 15)
														.getBytes();
												System.arraycopy(m117Bytes, 0,
														m117, 0,
														Math.min(m117Bytes.length, 15));
											} else {
												m117 = new byte[16];
												System.arraycopy(
														m117Temp.getBytes(), 0,
														m117, 0,
														m117Temp.length());
												for (int k = m117Temp.length(); k < 16; k++) {
													m117[k] = (byte) 0x00;
												}
											}
											// If the message is only spaces, hasM117 stays false
											// and the record carries no text.
											hasM117 = true;
											break;
										}
									}
								}
							}
						}

						i = gcodeStr.indexOf('G');
						if (i != -1) {
							hasG = true;
							int j = gcodeStr.indexOf(' ', i);
							g = (byte) Integer.parseInt(gcodeStr.substring(
									i + 1, j));
						}

						i = gcodeStr.indexOf('X');
						if (i != -1) {
							hasX = true;
							int j = gcodeStr.indexOf(' ', i);
							x = Float.parseFloat(gcodeStr.substring(i + 1, j));
						}

						i = gcodeStr.indexOf('Y');
						if (i != -1) {
							hasY = true;
							int j = gcodeStr.indexOf(' ', i);
							y = Float.parseFloat(gcodeStr.substring(i + 1, j));
						}

						i = gcodeStr.indexOf('Z');
						if (i != -1) {
							hasZ = true;
							int j = gcodeStr.indexOf(' ', i);
							z = Float.parseFloat(gcodeStr.substring(i + 1, j));
						}

						i = gcodeStr.indexOf('E');
						if (i != -1) {
							hasE = true;
							int j = gcodeStr.indexOf(' ', i);
							e = Float.parseFloat(gcodeStr.substring(i + 1, j));
						}

						i = gcodeStr.indexOf('F');
						if (i != -1) {
							hasF = true;
							int j = gcodeStr.indexOf(' ', i);
							f = Float.parseFloat(gcodeStr.substring(i + 1, j));
						}

						i = gcodeStr.indexOf('T');
						if (i != -1) {
							hasT = true;
							int j = gcodeStr.indexOf(' ', i);
							t = (byte) Integer.parseInt(gcodeStr.substring(
									i + 1, j));
						}

						i = gcodeStr.indexOf('S');
						if (i != -1) {
							hasS = true;
							int j = gcodeStr.indexOf(' ', i);
							// S is read as a float and truncated, e.g. "S200.5" gives 200.
							s = (int) Float.parseFloat(gcodeStr.substring(
									i + 1, j));
						}

						i = gcodeStr.indexOf('P');
						// P is not read on a line whose M117 text was stored.
						if (i != -1 && !hasM117) {
							hasP = true;
							int j = gcodeStr.indexOf(' ', i);
							p = Integer
									.parseInt(gcodeStr.substring(i + 1, j));
						}

						// 计算压缩后的字节长度，其中字节分别是flag1,flag2以及命令本身所占
						if (hasN) {
							flag |= 0x01;
							len += 2;
						}
						if (hasM) {
							flag |= 0x02;
							len++;
						}
						if (hasG) {
							flag |= 0x04;
							len++;
						}
						if (hasX) {
							flag |= 0x08;
							len += 4;
						}
						if (hasY) {
							flag |= 0x10;
							len += 4;
						}
						if (hasZ) {
							flag |= 0x20;
							len += 4;
						}
						if (hasE) {
							flag |= 0x40;
							len += 4;
						}
						if (hasF) {
							flag2 |= 0x01;
							len += 4;
						}
						if (hasT) {
							flag2 |= 0x02;
							len++;
						}
						if (hasS) {
							flag2 |= 0x04;
							len += 4;
						}
						if (hasP) {
							flag2 |= 0x08;
							len += 4;
						}
						if (hasM117) {
							flag2 |= 0x80;
							len += 16;

						}

						// Bytes must follow the same order as the flag bits above. Multi-byte
						// values are little-endian, and floats are written as raw IEEE 754 bits,
						// e.g. X=1.0 gives 00 00 80 3F.
						byte[] compressStr = new byte[len];
						compressStr[index++] = flag;
						compressStr[index++] = flag2;

						if (hasN) {
							compressStr[index++] = (byte) (n & 0xFF);
							compressStr[index++] = (byte) (n >> 8 & 0xFF);
						}
						if (hasM) {
							compressStr[index++] = m;
						}
						if (hasG) {
							compressStr[index++] = g;
						}
						if (hasX) {
							int temp = Float.floatToRawIntBits(x);
							compressStr[index++] = (byte) (temp & 0xFF);
							compressStr[index++] = (byte) ((temp >> 8) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 16) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 24) & 0xFF);
						}
						if (hasY) {
							int temp = Float.floatToRawIntBits(y);
							compressStr[index++] = (byte) (temp & 0xFF);
							compressStr[index++] = (byte) ((temp >> 8) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 16) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 24) & 0xFF);
						}
						if (hasZ) {
							int temp = Float.floatToRawIntBits(z);
							compressStr[index++] = (byte) (temp & 0xFF);
							compressStr[index++] = (byte) ((temp >> 8) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 16) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 24) & 0xFF);
						}
						if (hasE) {
							int temp = Float.floatToRawIntBits(e);
							compressStr[index++] = (byte) (temp & 0xFF);
							compressStr[index++] = (byte) ((temp >> 8) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 16) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 24) & 0xFF);
						}
						if (hasF) {
							int temp = Float.floatToRawIntBits(f);
							compressStr[index++] = (byte) (temp & 0xFF);
							compressStr[index++] = (byte) ((temp >> 8) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 16) & 0xFF);
							compressStr[index++] = (byte) ((temp >> 24) & 0xFF);
						}
						if (hasT) {
							compressStr[index++] = t;
						}
						if (hasS) {
							compressStr[index++] = (byte) (s & 0xFF);
							compressStr[index++] = (byte) ((s >> 8) & 0xFF);
							compressStr[index++] = (byte) ((s >> 16) & 0xFF);
							compressStr[index++] = (byte) ((s >> 24) & 0xFF);
						}
						if (hasP) {
							compressStr[index++] = (byte) (p & 0xFF);
							compressStr[index++] = (byte) ((p >> 8) & 0xFF);
							compressStr[index++] = (byte) ((p >> 16) & 0xFF);
							compressStr[index++] = (byte) ((p >> 24) & 0xFF);
						}
						if (hasM117) {
							for (int j = 0; j < 16; j++) {
								compressStr[index++] = m117[j];
							}
						}

						writer.write(compressStr);
					}

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	// 开一个线程，专门用来发送文件，然后通知UI进度
	public class PrintSendTask extends AsyncTask<PrinterInfo, Object, Void> {
		private RandomAccessFile gcodeReader;
		private BufferedReader responseReader;
		/**
		 * Bytes sent since the last progress report.
		 */
		private long pendingBytes = 0;
		private long lastSpeedTime = 0;
		/**
		 * The byte count handed to the progress view at each report.
		 */
		private long bytesSinceUpdate;
		/**
		 * Running total of reported bytes; it is only logged.
		 */
		private long totalSent = 0;
		/**
		 * Bytes of skipped comment lines; it is only logged.
		 */
		private long skippedBytes = 0;

		@Override
		protected Void doInBackground(PrinterInfo... arg0) {
			try {
				String responseStr = "";

				if (responseReader == null) {
					responseReader = new BufferedReader(
							new InputStreamReader(SocketManager.getInstance().sockets.get(arg0[0].id)
									.getInputStream()));
					// The loop ends at end of stream, at an empty reply, or at the first reply
					// read after isTransferring was cleared.
					while ((responseStr = responseReader.readLine()) != null
							&& responseStr.isEmpty() == false) {
						Log.i("返回值", responseStr);
						if (AppContext.isTransferring) {

							// Answer to the write-file command sent in onPreExecute; no file data
							// goes out until an "ok" arrives.
							if (responseStr.contains("Writing to file")) {
								SocketManager.getInstance().sendCommand(arg0[0], PrinterCommands
										.getCommand());
							} else if (responseStr.startsWith("M110 OK")) {
								ackReceived = true;
							} else {
								if (responseStr.startsWith("ok")) {
									// The first "ok" also counts as the acknowledgement.
									if(!ackReceived)
									{
										ackReceived = true;
									}
									if (ackReceived) {
										// 当收到一个确定命令之后，发送下一行
										publishProgress(responseStr,arg0[0]);
									}
								}
							}
						} else {
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The socket's replies are left to the board again (FileSelectFragment hears this).
			sendBroadcast(new Intent(TRANSFERRED).setPackage(getPackageName()));
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground. It opens the packed file or the text
			// file and names the target with ".gco" or ".g" to match. If opening fails, only the
			// trace is printed.
			if (gcodeReader == null) {

				try {
					Log.i("TransFileTask", "开始进入");
					if (printerInfo.tft28or32) {
						gcodeReader = new RandomAccessFile(transCprFile, "r");
						SocketManager.getInstance().sendCommand(printerInfo,
								PrinterCommands.getWriteFileCommand(fileName + ".gco"));
					} else {
						gcodeReader = new RandomAccessFile(transFile, "r");
						SocketManager.getInstance().sendCommand(printerInfo,
								PrinterCommands.getWriteFileCommand(fileName+".g"));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// values[0] is the reply line and values[1] the printer.
			if(values[0].toString().startsWith("ok"))
			{
				if(AppContext.isTransferring)
				{
					try {
						if(((PrinterInfo)values[1]).tft28or32){
							// 如果是tft28或tft32，则按块发送压缩后的文件
							byte[] block = new byte[1024];
							long readLen = gcodeReader.read(block);
							float currentPos = gcodeReader.getFilePointer();
							
							// 判断是否已经传输完成
							if (readLen > 0) {
								SocketManager.getInstance().sendBytes(
										(PrinterInfo)values[1], Arrays.copyOf(block, (int) readLen));
							} else {
								Log.i("传输完成", "" + currentPos);
								// Cleared first, so that the reply reader stops at M29's reply.
								AppContext.isTransferring = false;
								SocketManager.getInstance().sendCommand(
										(PrinterInfo)values[1], "M29\n\r");

								gcodeReader.close();
							}

							long currentTime = System.currentTimeMillis();
							// Within a second, the bytes are added to pendingBytes, and a report
							// is made only when the whole file is read. Once a second has passed,
							// the count and the percent read are reported and the counters reset.
							if (currentTime - lastSpeedTime < 1000) {
								bytesSinceUpdate = block.length + pendingBytes;
								pendingBytes = bytesSinceUpdate;
								if(currentPos == transCprFile.length())
								{
									PrintProgressView.getInstance().updateProgress(bytesSinceUpdate,(float)currentPos / transCprFile.length() * 100);
								}
								
								return;
							}else if(currentTime - lastSpeedTime >= 1000){
								lastSpeedTime = currentTime;
								bytesSinceUpdate = block.length + pendingBytes;
								totalSent += bytesSinceUpdate;
								PrintProgressView.getInstance().updateProgress(bytesSinceUpdate,(float)currentPos / transCprFile.length() * 100);
								
								Log.i("每秒的速度", bytesSinceUpdate + "B/S");
								Log.i("传输的多少", totalSent + "");
								Log.i("文件总长度", transCprFile.length() + "");
								Log.i("进度", ((float)currentPos / transCprFile.length() * 100)+ "%");
								
								pendingBytes = 0;
								bytesSinceUpdate = 0;
							}
							
						}else{
							// Text path: one command line per "ok" reply.
							String line = gcodeReader.readLine();
							// Lines starting with ';' are skipped until a non-comment line or the
							// end of the file is found. Their bytes are counted in skippedBytes for
							// the progress log only.
							while (line != null && line.indexOf(';') == 0) {
								Log.i("下一行", line);
								skippedBytes += line.getBytes().length;
								sentLineCount++;
								line = gcodeReader.readLine();
							}
							if (line != null) {
								Log.i("TransFileTask", line);

								float currentPos = gcodeReader.getFilePointer();
								long currentTime = System
										.currentTimeMillis();

								// Same one-second throttle as the packed path; the percent comes
								// from the file pointer, so skipped comment lines count toward it.
								if (currentTime - lastSpeedTime < 1000) {
									bytesSinceUpdate = line.getBytes().length + pendingBytes;
									pendingBytes = bytesSinceUpdate;
								} else if (currentTime - lastSpeedTime >= 1000) {
									lastSpeedTime = currentTime;
									bytesSinceUpdate = line.getBytes().length + pendingBytes;
									pendingBytes = 0;
									totalSent += bytesSinceUpdate;
									Log.i("每秒的速度", bytesSinceUpdate + "B/S");
									Log.i("传输的多少", totalSent + "");
									Log.i("忽略的多少", skippedBytes+"");
									Log.i("文件总长度", transFile.length() + "");
									Log.i("进度", ((float)(totalSent+skippedBytes) / transFile.length() * 100) + "%");

									PrintProgressView.getInstance().updateProgress(bytesSinceUpdate,(float)currentPos / transFile.length() * 100);
									pendingBytes = 0;
									bytesSinceUpdate = 0;
								}
								
								if (line != null) {
									// A trailing comment and anything from '@' on are cut before
									// sending, as the packer does.
									int semicolon = line.indexOf(';');
									if (semicolon != -1) {
										line = line.substring(0, semicolon);
									}

									int bracket1 = line.indexOf('@');
									if (bracket1 != -1) {
										line = line.substring(0, bracket1);
									}

								}

								byte[] bytes = line.getBytes();
								byte[] betyest = new byte[line.length() + 1];
								System.arraycopy(bytes, 0, betyest, 0,
										line.length());
								// Each line sent ends with a single '\n'.
								betyest[betyest.length - 1] = '\n';
								Log.i("最终发送命令",
										new String(betyest, "utf-8"));
								SocketManager.getInstance().sendBytes(
										(PrinterInfo)values[1], betyest);
								Log.i("文件行数",
										"" + FileUtils.countLines(transFile));
								Log.i("arrayIndex", "" + sentLineCount);
							} else {
								Log.i("传输完成",
										"" + gcodeReader.getFilePointer());
								// Cleared before M29 is sent, so the reply reader stops at M29's
								// reply; the view is then set to 100 percent.
								AppContext.isTransferring = false;
								SocketManager.getInstance().sendCommand(
										(PrinterInfo)values[1], "M29\n\r");
								PrintProgressView.getInstance().updateProgress(bytesSinceUpdate,(float)100);
								
								gcodeReader.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Created with the service on the main thread, so its messages run there. 0 starts the send, 1
	 * carries the packer's percent, and 2 means the packed file already exists.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// 开始发送文件
					sendTask = new PrintSendTask();
					// A newly created task is always PENDING, so it is executed here. onPreExecute
					// runs before executeOnExecutor returns; the flag is set before it, since the
					// reply to the M28 it sends may come at once.
					AppContext.isTransferring = true;
					if (sendTask.getStatus() == AsyncTask.Status.PENDING) {
						sendTask.executeOnExecutor(
								AppContext.getExecutor(),
								printerInfo);
					}
					break;
				case 1:
					// obj is the Float posted by the packing thread, read back through its string
					// form.
					float percent = Float.parseFloat(msg.obj.toString());
					PrintProgressView.getInstance().updatePercent(percent);
					break;
				case 2:
					// 压缩文件已存在，直接发送
					if (PrintProgressView.getInstance().animateProgress()) {
						handler.sendEmptyMessage(0);
					}
					break;
			}
		}
		
	};
	
}
